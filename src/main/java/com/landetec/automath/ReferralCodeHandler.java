/*
 * Takes the code typed into the referral / promo dialog and posts it to referral_validate as form
 * field code, with loading on. ReferralResultCallback handles the reply.
 */
package com.landetec.automath;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

class ReferralCodeHandler extends ResultCallback {
    final CreditOptionHandler owner;

    ReferralCodeHandler(CreditOptionHandler owner) {
        super(owner.owner.owner.tutor);
        this.owner = owner;
    }

    @Override
    void handleOption(String value) {
        // The value is sent as typed, with no trimming or empty check.
        owner.owner.owner.tutor.postMultipartWithParams("referral_validate", new ReferralResultCallback(this), new MultipartBuilder().type(MultipartBuilder.FORM).addPart(Headers.of("Content-Disposition", "form-data; name=\"code\""), RequestBody.create(null, value)), owner.owner.owner.tutor.mapOf("loading", true));
    }
}
