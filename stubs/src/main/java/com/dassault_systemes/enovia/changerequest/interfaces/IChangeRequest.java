// Stand-in of the ENOVIA host, written from its callers.
package com.dassault_systemes.enovia.changerequest.interfaces;

public interface IChangeRequest
{
    enum AnalysisType { Simple, Detailed }
}
