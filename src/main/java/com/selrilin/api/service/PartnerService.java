/*
 * Declares partner lookups by UUID, string, integer ID and host path, each declared to throw
 * NotFoundException when nothing matches. It also declares a doc type query for a partner and a
 * set of all partners.
 */
package com.selrilin.api.service;

import com.selrilin.api.domain.Partner;
import com.selrilin.core.service.NotFoundException;

import java.util.Set;
import java.util.UUID;

public interface PartnerService
{
    public Partner getPartner( UUID partnerId ) throws NotFoundException;

    public Partner getPartner( String partnerId ) throws NotFoundException;

	public Partner getPartner( Integer partnerId ) throws NotFoundException;

    public Partner getPartnerByPath(String hostName) throws NotFoundException;

    public String getDocType (Partner partner) throws Exception;

    public Set<Partner> getAllPartners();
}
