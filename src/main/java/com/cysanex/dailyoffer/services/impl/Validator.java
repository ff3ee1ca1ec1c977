package com.cysanex.dailyoffer.services.impl;

import android.content.Context;
import android.content.res.Resources;

import com.cysanex.dailyoffer.R;
import com.cysanex.dailyoffer.services.IValidator;

/**
 * Android string resource based implementation of the validator interface.
 *
 */
public class Validator implements IValidator
{
    private final Resources mResources;

    /**
     * Get Validation regular expression from the context's string resources.
     * @param context
     *      the application's context.
     */
    public Validator(Context context)
    {
        if (null == context)
            throw new IllegalArgumentException("context cannot be null");

        mResources = context.getResources();
    }

    /**
     * @see IValidator#isEmailValid(java.lang.String)
     */
    @Override
    public boolean isEmailValid(String email)
    {
        String regExp = mResources.getString(R.string.email_regexp);

        // A null email throws NullPointerException; matches requires the whole string to match,
        // not just a part.
        return email.matches(regExp);
    }

    /**
     * Algorithm applied to the card number check-digit:
     * 1.Sum the digits at odd positions (1, 3, ..., 11) and multiply by 3;
     * 2.Sum the digits at even positions (0, 2, ..., 10);
     * 3.Sum the results of 1 and 2 and take the remainder modulo 10;
     * 4.Subtract that number from 10 to get the check digit (0 if the remainder is 0).
     * The check digit must equal the 13th digit.
     *
     * @param cardNumber
     *      A 13 character string to check for card-number validity.
     * @see IValidator#isCardNumberValid
     */
    @Override
    public boolean isCardNumberValid(String cardNumber)
    {
        String regExp = mResources.getString(R.string.cardno_regexp);
        int oddPositionSum = 0;
        int evenPositionSum = 0;
        int typeAndCheckDigit = 0;
        int totalSum = 0;
		int remainingSum = 0;
        boolean isValid = false;

        // Characters 0 to 12 are indexed and read as digits, so cardno_regexp must admit only
        // strings of at least 13 digits.
        if (true == cardNumber.matches(regExp))
        {
            char[] chars = cardNumber.toCharArray();
            oddPositionSum = 3 * (charToInt(chars[1]) + charToInt(chars[3]) + charToInt(chars[5]) + charToInt(chars[7]) +
                    charToInt(chars[9]) + charToInt(chars[11]));

            evenPositionSum = charToInt(chars[0]) + charToInt(chars[2]) + charToInt(chars[4]) + charToInt(chars[6]) +
                    charToInt(chars[8]) + charToInt(chars[10]);

            totalSum = oddPositionSum + evenPositionSum;
            remainingSum = totalSum % 10;
            // Example: 4006381333931 gives 3 × (0+6+8+3+3+3) = 69 and 4+0+3+1+3+9 = 20; 89 % 10 =
            // 9, so the check digit is 1, matching the last character.
            typeAndCheckDigit = remainingSum != 0 ? 10 - remainingSum : 0;

            isValid = typeAndCheckDigit == charToInt(chars[12]);
        }

        // An empty number is rejected even if the regular expression accepts it.
        if (0 == cardNumber.length())
            isValid = false;

        return isValid;
    }

    /**
     * @see IValidator#isPhoneNumberValid(java.lang.String)
     */
    @Override
    public boolean isPhoneNumberValid(String phoneNumber)
    {
        String regExp = mResources.getString(R.string.phoneno_regexp);

        return phoneNumber.length() > 0 && phoneNumber.matches(regExp);
    }

    /**
     * Converts a character representing a numeric value in the [0-9] range to
     * its numeric form. Other characters give meaningless values.
     *
     * @param chr
     *      the digit to be converted to a number.
     *
     * @return
     *    digit value (0-9) if chr in [0-9].
     */
    private int charToInt(char chr)
    {
        // 0x30 is the code of '0', so '7' gives 7.
        return chr - 0x30;
    }
}
