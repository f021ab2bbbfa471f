package com.syvinor.shake.internal;

/**
 * Each use case owns one coroutine scope, created once in the constructor and kept for the
 * object's lifetime.
 */
public abstract class BaseUseCase {
  private final k8.v_2 scope;

  public BaseUseCase() {
    // Reads k8.G_2.a so that class is initialized before the scope is created.
    r8.e_2 dispatcher = k8.G_2.a;
    this.scope = k8.y_2.a(r8.d_2.b);
  }

  public abstract Object execute(Object input);

  /**
   * Default-argument bridge: bit 0 of mask replaces the argument with null, and a non-null handler
   * always throws.
   */
  public static Object execute$default(BaseUseCase baseUseCase, Object object, int mask,
      Object handler) {
    if (handler != null) {
      throw new UnsupportedOperationException(
          "Super calls with default arguments not supported in this target, function: execute");
    }
    return baseUseCase.execute((mask & 1) != 0 ? null : object);
  }

  public final k8.v_2 getScope() {
    return scope;
  }
}
