/*
 * An immutable value that holds a library name and a version. The constructor refuses nulls, so
 * the getters, equals, hashCode and toString can all read both fields without checks. Equality is
 * based on content against any LibraryVersion, while hashCode mixes the two fields' own hash
 * codes.
 */
package com.google.firebase.platforminfo;

import javax.annotation.Nonnull;

/**
 * Immutable name and version pair. Equality and hashing use both fields, and neither can be null
 * after construction.
 */
public final class LibraryVersionValue extends LibraryVersion {
    /**
     * Final and never null after construction, so equals and hashCode can call methods on it
     * freely.
     */
    public final String libraryName;
    public final String version;

    @Override
    @Nonnull
    public String getLibraryName() {
        return this.libraryName;
    }

    @Override
    @Nonnull
    public String getVersion() {
        return this.version;
    }

    /**
     * A null name is checked first, so when both arguments are null the exception names
     * libraryName.
     */
    public LibraryVersionValue(String libraryName, String version) {
        if (libraryName != null) {
            this.libraryName = libraryName;
            if (version != null) {
                this.version = version;
                return;
            }
            throw new NullPointerException("Null version");
        }
        throw new NullPointerException("Null libraryName");
    }

    @Override
    public boolean equals(Object obj) {
        // A shortcut for comparing an object with itself; the content check below would give the
        // same answer.
        if (obj == this) {
            return true;
        }
        // Matches any LibraryVersion by comparing its name and version, not only other instances of this class.
        if (!(obj instanceof LibraryVersion)) {
            return false;
        }
        LibraryVersion other = (LibraryVersion) obj;
        // Both fields must match. Two values with the same name but different versions are
        // unequal, and so they can be kept as separate entries in a set.
        if (!this.libraryName.equals(other.getLibraryName()) || !this.version.equals(other.getVersion())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Multiplication binds before XOR: ((name hash ^ 1000003) * 1000003) ^ version hash, with
        // int overflow wrapping silently.
        return (this.libraryName.hashCode() ^ 1000003) * 1000003 ^ this.version.hashCode();
    }

    @Override
    public String toString() {
        // Example: name core and version 1.0 give LibraryVersion{libraryName=core, version=1.0}.
        StringBuilder builder = new StringBuilder("LibraryVersion{libraryName=");
        builder.append(this.libraryName);
        builder.append(", version=");
        builder.append(this.version);
        builder.append("}");
        return builder.toString();
    }
}
