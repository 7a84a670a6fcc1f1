// Stand-in for the Jawin COM bridge's Windows registry access (com.develop.jawin), which no registry
// serves. This host has no Windows registry: every call fails as a registry read error would.
package com.develop.jawin.win32;

public class Registry {
    public static int OpenKey(int hKey, String subKey) throws Exception {
        throw new Exception("No Windows registry on this host: cannot open " + subKey);
    }

    public static String QueryStringValue(int hKey, String name) throws Exception {
        throw new Exception("No Windows registry on this host");
    }

    public static void CloseKey(int hKey) throws Exception {
        throw new Exception("No Windows registry on this host");
    }
}
