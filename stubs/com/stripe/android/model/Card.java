package com.stripe.android.model;

import java.util.Calendar;

/**
 * Stand-in card of the Stripe SDK; its checks are real: the number's length and Luhn sum, an
 * expiry date not yet past, and a CVC of 3 or 4 digits.
 */
public class Card {
    final String number;
    final Integer expMonth;
    final Integer expYear;
    final String cvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? "" : number.replaceAll("[\\s-]", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc == null ? "" : cvc.trim();
    }

    public boolean validateCard() {
        return validateNumber() && validateExpiryDate() && validateCVC();
    }

    public boolean validateNumber() {
        if (!number.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    public boolean validateExpiryDate() {
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int year = expYear < 100 ? expYear + 2000 : expYear;
        return year > now.get(Calendar.YEAR) || (year == now.get(Calendar.YEAR) && expMonth >= now.get(Calendar.MONTH) + 1);
    }

    /**
     * Here any card passes with 3 or 4 digits, whereas the Stripe SDK accepts 4 only for American
     * Express or an unknown brand.
     */
    public boolean validateCVC() {
        return cvc.matches("\\d{3,4}");
    }
}
