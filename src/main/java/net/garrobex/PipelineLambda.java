/*
 * Request-pipeline step that rejects requests carrying the RequestKeys.key attribute by throwing
 * ClassCastException; invoke runs the check at once on a fresh instance and always returns null.
 */
package net.garrobex;

import kotlin.Unit;

import request.RequestEvent;
import continuation.Resumable;
import markers.CoroutineSuspendMarkers;
import coroutine.SuspendBlock;
import core.ResultUtils;
import functions.TriFunction;

public final class PipelineLambda extends SuspendBlock implements TriFunction {
   public RequestEvent call;

   public PipelineLambda(int arity, Resumable completion) {
      super(arity, completion);
   }

   @Override
   public final Object invoke(Object event, Object body, Object completion) {
      // A new instance is made per call, so this receiver's call field is never written.
      PipelineLambda lambda = new PipelineLambda(3, (Resumable)completion);
      lambda.call = (RequestEvent)event;
      lambda.invokeSuspend(Unit.INSTANCE);
      return null;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      CoroutineSuspendMarkers suspended = CoroutineSuspendMarkers.COROUTINE_SUSPENDED;
      // A failed incoming result is rethrown before the attribute is checked.
      ResultUtils.throwOnFailure(result);
      // a request carrying this attribute is rejected
      if (this.call.attributes.getOrNull(RequestKeys.key) != null) {
         throw new ClassCastException();
      }
      return null;
   }
}
