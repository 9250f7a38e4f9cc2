package com.brirovio.accept.internal

/**
 * Runs a single step on the given service binder and returns its result.
 * Implemented as an `operator fun invoke` so it's callable like a lambda.
 */
internal class StepRunnerLambda {
    /**
     * Throws ClassCastException when the binder is not an AcceptServiceProxy.
     */
    suspend operator fun invoke(stepRunner: ServiceBinderInterface) =
        (stepRunner as AcceptServiceProxy).fetchBundle()
}
