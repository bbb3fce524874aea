// Stand-in of the ENOVIA host, written from its callers: a list of errors.
package com.dassault_systemes.enovia.unifiedchange.ecmreport;

import java.util.ArrayList;
import java.util.List;

public class ECMReport
{
    private final List<String> errors = new ArrayList<>();

    public void addError(String error)
    {
        errors.add(error);
    }

    public boolean errorIsEmpty()
    {
        return errors.isEmpty();
    }

    /** The errors, one a line. */
    public String getReportNotice()
    {
        return String.join("\n", errors);
    }

    /** Throws an exception carrying the notice when there are errors. */
    public void flushErrors() throws Exception
    {
        if (!errorIsEmpty())
            throw new Exception(getReportNotice());
    }
}
