/*
 * Stand-in for Huawei's task type (com.huawei.hmf:tasks, not served here): the result of an
 * asynchronous HMS call. Only the members the project calls.
 */
package com.huawei.hmf.tasks;

public abstract class Task<TResult> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();
}
