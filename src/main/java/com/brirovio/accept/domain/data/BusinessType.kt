package com.brirovio.accept.domain.data

/** Legal form of the merchant's business. */
public enum class BusinessType { INDIVIDUAL, COMPANY, NONPROFIT_ORGANIZATION, GOVERNMENT_ENTITY, PARTNERSHIP }
