package com.melnovio.tracking.environment;

/**
 * Source of installed package names, which an implementation other than the PackageManager one can
 * provide.
 */
public interface InstalledPackagesSource
{
    /**
     * Get a list of all installed (android-) packages.
     * @return a string array of all installed package names or empty when no packages are found.
     */
    public String[] getInstalledPackageNames();
}
