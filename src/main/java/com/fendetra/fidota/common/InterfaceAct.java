package com.fendetra.fidota.common;

/**
 * Callback type of Fido.initFidoLib/initFidoApp; the callers pass null.
 */
public interface InterfaceAct {
}
