package com.syvinor.shake.internal;

import android.content.Context;

public class ContentProviderFactory {
  private final Context context;

  public ContentProviderFactory(Context context) {
    this.context = context;
  }

  /**
   * Each call builds a new query bound to the context given at construction, so queries never
   * share state with one another.
   */
  public ContentQuery create(ContentQuery.QueryOptions queryOptions) {
    return new ContentQuery(context, context.getContentResolver(), queryOptions);
  }
}
