package com.selrilin.example;

import com.selrilin.api.domain.Partner;
import com.selrilin.api.domain.ServiceType;
import com.selrilin.api.service.PartnerService;
import com.selrilin.htmlgen.HtmlTag;
import com.selrilin.locator.ServiceLocator;

/**
 * Example of the library in use: looks a partner up, checks what it may do, and prints the
 * answer as an HTML table.
 *
 * Arguments: partner name, service URI suffix (such as article/list), client address.
 */
public class PartnerReport {

  public static void main(String[] args) throws Exception {
    PartnerService partners = ServiceLocator.getService(PartnerService.class);
    Partner partner = partners.getPartner(args[0]);
    ServiceType serviceType = ServiceType.fromUriSuffix(args[1]);

    HtmlTag table = HtmlTag.createTable("border=1", new String[] {"Partner", "Question", "Answer"},
        new Object[][] {
            {partner.getName(), "Doc type", partners.getDocType(partner)},
            {partner.getName(), "May use " + serviceType, yesNo(partner.isAuthorizedFor(serviceType))},
            {partner.getName(), "Calls from " + args[2], yesNo(partner.isAuthorizedFor(args[2]))},
            {partner.getName(), "Site", HtmlTag.createLink(partner.getUrlPrefix(), partner.getUrlPrefix())}});
    System.out.println(table);
  }

  private static String yesNo(boolean b) {
    return b ? "yes" : "no";
  }
}
