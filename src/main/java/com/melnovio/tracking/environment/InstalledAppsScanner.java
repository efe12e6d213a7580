/*
 * Lists the package names of all installed apps through the PackageManager given at construction,
 * passing flags 0 so only basic package info is requested. It copies each name into a String array
 * in the order the manager returns them; no packages gives an empty array. With a null manager the
 * call throws ScanException.
 */
package com.melnovio.tracking.environment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.melnovio.tracking.environment.error.ScanException;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppsScanner implements InstalledPackagesSource
{
    PackageManager packageManager;

    public InstalledAppsScanner(PackageManager packageManager)
    {
        this.packageManager = packageManager;
    }

    @Override
    public String[] getInstalledPackageNames()
    {
        if (null == packageManager)
            throw new ScanException("Scanning for installed apps needs a package manager.");

        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        List<String> installedPackages = new ArrayList<String>();
        for (int i = 0; i < packages.size(); i++) {
            installedPackages.add(packages.get(i).packageName);
        }
        String[] packageArray = new String[installedPackages.size()];
        installedPackages.toArray(packageArray);
        return packageArray;
    }

}
