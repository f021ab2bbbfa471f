package com.syvinor.shake.internal;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * One class for six coroutine actions on ShakeReportOpener, chosen by kind 0 to 5. Kinds 5 and
 * above all act as 5.
 */
public final class CoroutineActionLambda extends S7.i_2 implements Function2 {
    public final int kind;
    public final ShakeReportOpener owner;

    public CoroutineActionLambda(ShakeReportOpener shakeReportOpener, Q7.e_2 completion, int i) {
        super(2, completion);
        this.kind = i;
        this.owner = shakeReportOpener;
    }

    @Override
    public final Q7.e_2 create(Object obj, Q7.e_2 completion) {
        switch (this.kind) {
            case 0:
                return new CoroutineActionLambda(this.owner, completion, 0);
            case 1:
                return new CoroutineActionLambda(this.owner, completion, 1);
            case 2:
                return new CoroutineActionLambda(this.owner, completion, 2);
            case 3:
                return new CoroutineActionLambda(this.owner, completion, 3);
            case 4:
                return new CoroutineActionLambda(this.owner, completion, 4);
            default:
                return new CoroutineActionLambda(this.owner, completion, 5);
        }
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        k8.v_2 scope = (k8.v_2) obj;
        Q7.e_2 completion = (Q7.e_2) obj2;
        switch (i) {
            case 0:
                return ((CoroutineActionLambda) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            case 1:
                return ((CoroutineActionLambda) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            case 2:
                return ((CoroutineActionLambda) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            case 3:
                return ((CoroutineActionLambda) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            case 4:
                return ((CoroutineActionLambda) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
            default:
                return ((CoroutineActionLambda) create(scope, completion)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        int i = this.kind;
        ShakeReportOpener shakeReportOpener = this.owner;
        switch (i) {
            case 0:
                R7.a_2 suspension = R7.a_2.COROUTINE_SUSPENDED;
                // Rethrows a failure carried by the resume result before any work is done.
                D3.G_2.B(obj);
                // Kinds 0 and 2 both show the default UI with the flag false.
                ShakeReportOpener.showDefault(shakeReportOpener, false, 1, null);
                return Unit.INSTANCE;
            case 1:
                R7.a_2 suspension2 = R7.a_2.COROUTINE_SUSPENDED;
                D3.G_2.B(obj);
                shakeReportOpener.resetReportState();
                return Unit.INSTANCE;
            case 2:
                R7.a_2 suspension3 = R7.a_2.COROUTINE_SUSPENDED;
                D3.G_2.B(obj);
                ShakeReportOpener.showDefault(shakeReportOpener, false, 1, null);
                return Unit.INSTANCE;
            case 3:
                R7.a_2 suspension4 = R7.a_2.COROUTINE_SUSPENDED;
                D3.G_2.B(obj);
                // Kind 3 opens with mode 99; kind 5 below opens with mode 1.
                ShakeReportOpener.openDefault(shakeReportOpener, 99, null, 2, null);
                return Unit.INSTANCE;
            case 4:
                R7.a_2 suspension5 = R7.a_2.COROUTINE_SUSPENDED;
                D3.G_2.B(obj);
                ShakeReportOpener.dismissShakeUi(shakeReportOpener, false);
                return Unit.INSTANCE;
            default:
                R7.a_2 suspension6 = R7.a_2.COROUTINE_SUSPENDED;
                D3.G_2.B(obj);
                ShakeReportOpener.openDefault(shakeReportOpener, 1, null, 2, null);
                return Unit.INSTANCE;
        }
    }
}
