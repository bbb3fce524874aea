// Stand-in of the ENOVIA host, written from its callers.
package com.dassault_systemes.enovia.unifiedchange.dictionary;

public class PLMJUnifiedChangeConstants
{
    public static final String POLICY_SELECTABLE = "policy";
}
