package com.mivino.applibrary.util;

/**
 * A dotted version such as "1.2.0", compared part by part as numbers; a missing part counts as
 * 0 and a part that is not a number as 0. compareTo gives -1, 0 or 1.
 */
public class Version implements Comparable<Version> {
    private final String text;
    private final int[] parts;

    public Version(String version) {
        text = version;
        String[] texts = version == null ? new String[0] : version.trim().split("\\.");
        parts = new int[texts.length];
        for (int i = 0; i < texts.length; i++) {
            try {
                parts[i] = Integer.parseInt(texts[i].replaceAll("\\D.*$", ""));
            } catch (NumberFormatException e) {
                parts[i] = 0;
            }
        }
    }

    @Override
    public int compareTo(Version other) {
        for (int i = 0; i < Math.max(parts.length, other.parts.length); i++) {
            int mine = i < parts.length ? parts[i] : 0;
            int theirs = i < other.parts.length ? other.parts[i] : 0;
            if (mine != theirs)
                return mine < theirs ? -1 : 1;
        }
        return 0;
    }

    @Override
    public String toString() {
        return text;
    }
}
