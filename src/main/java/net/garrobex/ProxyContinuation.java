/*
 * Resumption frame bound to one RequestStage: on resume it stores the result, sets state's sign
 * bit and calls delegate.intercept with a null event and itself.
 */
package net.garrobex;

import coroutine.ContinuationFrame;

public final class ProxyContinuation extends ContinuationFrame {
   public int state;
   public Object result;
   public final RequestStage delegate;

   public ProxyContinuation(RequestStage delegate, ContinuationFrame completion) {
      super(completion);
      this.delegate = delegate;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.state |= Integer.MIN_VALUE;
      return this.delegate.intercept(null, this);
   }
}
