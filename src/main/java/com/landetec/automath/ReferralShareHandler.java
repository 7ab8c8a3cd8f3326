/*
 * Shares an invitation text once the referral message is confirmed. The text embeds the Tutor's
 * current referralCode, so it carries whatever that field holds at that moment.
 */
package com.landetec.automath;

class ReferralShareHandler extends ResultCallback {
    final CreditOptionHandler owner;

    ReferralShareHandler(CreditOptionHandler owner) {
        super(owner.owner.owner.tutor);
        this.owner = owner;
    }

    @Override
    void shareReferral() {
        owner.owner.owner.tutor.shareText("Get all your math problems answered by taking a picture. Use my referral code " + owner.owner.owner.tutor.referralCode + " and get 100 Answer Points Free. Download Pocket Tutor App https://play.google.com/store/apps/details?id=com.landetec.pockettutor");
    }
}
