package com.brirovio.accept

/** No unassigned terminal (TID) is available for this merchant. */
public data object NoTidsAvailableForMerchant : AcceptException("no unassigned terminal available for this merchant")
