/*
 * Maps backend onboarding profile data into the public MerchantInformation model. Most fields are
 * copied through from their getters unchanged. Two fields are converted: the business type enum is
 * translated by ordinal into BusinessType, and the country enum is turned into its constant name.
 * A backend business type with no SDK counterpart throws UnknownBackendValueException instead of
 * producing a result.
 */
package com.brirovio.accept.internal;

import com.brirovio.accept.domain.data.BusinessType;
import com.brirovio.accept.domain.data.MerchantInformation;

import java.util.UUID;

import kotlin.NoWhenBranchMatchedException;

public abstract class MerchantInformationMapper {
    /**
     * Values that the getters return as null are passed on as null. The only lookups that can fail
     * here are the business type switch and the country name call.
     */
    public static final MerchantInformation toMerchantInformation(SdkOnboardingProfileGetResponseData sdkOnboardingProfileGetResponseData2) {
        UUID uuid = sdkOnboardingProfileGetResponseData2.getMerchantId();
        String str = sdkOnboardingProfileGetResponseData2.getEmail();
        BusinessType businessType;
        // The switch works on ordinal position, so the mapping depends on the declaration order of
        // the backend enum. Inserting or reordering its constants would change which BusinessType
        // each value maps to.
        switch (sdkOnboardingProfileGetResponseData2.getBusinessTypeId().ordinal()) {
            case 0:
                businessType = BusinessType.INDIVIDUAL;
                break;
            case 1:
                businessType = BusinessType.COMPANY;
                break;
            case 2:
                businessType = BusinessType.NONPROFIT_ORGANIZATION;
                break;
            case 3:
                businessType = BusinessType.GOVERNMENT_ENTITY;
                break;
            case 4:
                businessType = BusinessType.PARTNERSHIP;
                break;
            case 5:
                // This backend value has no SDK business type.
                throw new UnknownBackendValueException("BusinessTypeEnum");
            // Any ordinal outside 0 to 5 ends in NoWhenBranchMatchedException rather than a
            // default value.
            default:
                throw new NoWhenBranchMatchedException();
        }
        String str2 = sdkOnboardingProfileGetResponseData2.getLegalName();
        String str3 = sdkOnboardingProfileGetResponseData2.getRegistrationNumber();
        String str4 = sdkOnboardingProfileGetResponseData2.getMcc();
        String str5 = sdkOnboardingProfileGetResponseData2.getAddressLine1();
        String str6 = sdkOnboardingProfileGetResponseData2.getCity();
        // The country is passed on as the enum constant's name() string, not as a country object.
        String name = sdkOnboardingProfileGetResponseData2.getCountryId().name();
        String str7 = sdkOnboardingProfileGetResponseData2.getVatNumber();
        String str8 = sdkOnboardingProfileGetResponseData2.getIncorporationDate();
        String str9 = sdkOnboardingProfileGetResponseData2.getAddressLine2();
        String str10 = sdkOnboardingProfileGetResponseData2.getPostalCode();
        String str11 = sdkOnboardingProfileGetResponseData2.getState();
        String str12 = sdkOnboardingProfileGetResponseData2.getPhone();
        Long l = sdkOnboardingProfileGetResponseData2.getAverageItemValue();
        Long l2 = sdkOnboardingProfileGetResponseData2.getExpectedMonthlyTurnover();
        String str13 = sdkOnboardingProfileGetResponseData2.getBusinessModelDescription();
        Integer num = sdkOnboardingProfileGetResponseData2.getNumberOfEmployees();
        Long l3 = sdkOnboardingProfileGetResponseData2.getAnnualTurnover();
        Long l4 = sdkOnboardingProfileGetResponseData2.getBalanceSheetTotal();
        String str14 = sdkOnboardingProfileGetResponseData2.getStatementDescriptor();
        String str15 = sdkOnboardingProfileGetResponseData2.getTermsVersion();
        // The arguments are positional and must follow the parameter order of the
        // MerchantInformation constructor. Swapping two values of the same type, such as two
        // Strings or two Longs, would still compile.
        return new MerchantInformation(uuid, str, businessType, str2, str3, str4, str5, str6, name, str7, str8, str9, str10, str11, str12, l, l2, str13, num, l3, l4, str14, str15);
    }
}
