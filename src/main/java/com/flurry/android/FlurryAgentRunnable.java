/*
 * Task that holds an agent, a context and a flag; when run, it calls FlurryAgent.access$1800 with
 * the context only if the agent's w is false, then always calls access$2100 with the context and
 * flag.
 */
package com.flurry.android;

import android.content.Context;

final class FlurryAgentRunnable
  implements Runnable
{
  private FlurryAgent agent;
  private Context context;
  private boolean flag;

  FlurryAgentRunnable(FlurryAgent flurryAgent, Context appContext, boolean flagValue)
  {
    this.agent = flurryAgent;
    this.context = appContext;
    this.flag = flagValue;
  }

  public final void run()
  {
    if(!this.agent.w)
    	FlurryAgent.access$1800(this.agent, context);
    FlurryAgent.access$2100(this.agent, context, flag);
  }
}
