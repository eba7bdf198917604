package com.cyvotor.portra.utils;

public class VersionUtils {
    /**
     * Compares dotted versions part by part as numbers, a missing part counting as 0: "1.10" is
     * after "1.9" and "1.0" equals "1". Returns -1, 0 or 1.
     */
    public static int compareTo(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int part1 = i < parts1.length ? Integer.parseInt(parts1[i].trim()) : 0;
            int part2 = i < parts2.length ? Integer.parseInt(parts2[i].trim()) : 0;
            if (part1 != part2) {
                return part1 < part2 ? -1 : 1;
            }
        }
        return 0;
    }
}
