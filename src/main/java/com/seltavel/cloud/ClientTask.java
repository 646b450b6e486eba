/*
 * Runnable that hands a BiConsumer and a list to Client.deliverExported when mode is 0, or to
 * Client.acceptExported for any other mode, so the call can run later.
 */
package com.seltavel.cloud;

import java.util.List;
import java.util.function.BiConsumer;

public final class ClientTask implements Runnable {

  public final int mode;
  public final BiConsumer callback;
  public final List items;

  public ClientTask(BiConsumer callback, List items, int mode) {
    this.mode = mode;
    this.callback = callback;
    this.items = items;
  }

  @Override
  public final void run() {
    switch (this.mode) {

      case 0 :
        Client.deliverExported(this.callback, this.items);
        return;

      default :
        Client.acceptExported(this.callback, this.items);
        return;

    }
  }
}
