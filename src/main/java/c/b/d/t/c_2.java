package c.b.d.t;

import javax.annotation.Nonnull;

/**
 * Immutable name and version pair. Equality and hashing use both fields, and neither can be null
 * after construction.
 */
public final class c_2 extends f_2 {
    public final String libraryName;
    public final String version;

    @Override
    @Nonnull
    public String a() {
        return this.libraryName;
    }

    @Override
    @Nonnull
    public String b() {
        return this.version;
    }

    /**
     * A null name is checked first, so when both arguments are null the exception names
     * libraryName.
     */
    public c_2(String libraryName, String version) {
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
        if (obj == this) {
            return true;
        }
        // Matches any f_2 by comparing a() and b(), not only other c_2 instances.
        if (!(obj instanceof f_2)) {
            return false;
        }
        f_2 other = (f_2) obj;
        if (!this.libraryName.equals(other.a()) || !this.version.equals(other.b())) {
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
        StringBuilder builder = new StringBuilder("LibraryVersion{libraryName=");
        builder.append(this.libraryName);
        builder.append(", version=");
        builder.append(this.version);
        builder.append("}");
        return builder.toString();
    }
}
