/*
 * Final subclass of BaseViewModel that declares no members of its own.
 */
package app.auth;

public final class BaseAuthViewModel extends BaseViewModel {
}
