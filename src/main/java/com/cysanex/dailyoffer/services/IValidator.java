package com.cysanex.dailyoffer.services;

/**
 * Validates user input. Returns true if the input is valid, otherwise
 * it returns false.
 */
public interface IValidator {
    /**
     * Each check returns false for invalid input instead of throwing.
     */
    boolean isEmailValid(String email);
    boolean isPhoneNumberValid(String phoneNumber);

    boolean isCardNumberValid(String cardNumber);
}
