package app.crypto;

/**
 * Where a DataEntry's bytes come from: FILES reads them from its folder on each call, MEMORY keeps
 * them in the entry's fields. NONE until the entry is built.
 */
public enum LoadMode {
    NONE,
    FILES,
    MEMORY
}
