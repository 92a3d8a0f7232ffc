/*
 * Wraps MessageUtils.init(app) in a Runnable, so whatever thread or handler executes it performs
 * that setup.
 */
package the.nuntius;

import the.nuntius.ui.MessageUtils;

final class InitMmsAppRunnable implements Runnable
{
    final MmsApp app;
    
    InitMmsAppRunnable(MmsApp app)
    {
        this.app = app;
    }
    
    @Override
    public final void run()
    {
        MessageUtils.init(app);
    }
}
