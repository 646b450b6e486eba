package app.auth

/**
 * Where CloudCertListActivity's export goes: to the cloud server, or into the local store.
 */
enum class ServerMode {
    SERVER,
    LOCAL
}
