// Stand-in of the ENOVIA host, written from its callers.
package com.dassault_systemes.enovia.changedependencies.factory;

import com.dassault_systemes.enovia.changedependencies.services.ChangeDependenciesServices;

public class ChangeDependenciesFactory
{
    public static ChangeDependenciesServices getChangeDependenciesServices()
    {
        return new ChangeDependenciesServices();
    }
}
