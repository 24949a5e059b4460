/*
 * Receives partner status events, such as those McePartnerManager dispatches on enable and
 * disable.
 */
package com.renlatec.old.mypermissions.managers.partner.interfaces;

public interface PartnerStatusListener {
    void onPartnerStatusChanged(Partner.PartnerStatus status);
}
