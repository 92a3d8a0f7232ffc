/*
 * Stores the ISO code of each detected country into the app's countryIso field, under this
 * listener's own lock.
 */
package the.nuntius;

import android.location.Country;
import android.location.CountryListener;

final class CountryDetectedListener implements CountryListener
{
    final MmsApp app;
    
    CountryDetectedListener(MmsApp app)
    {
        this.app = app;
    }
    
    @Override
    public final synchronized void onCountryDetected(Country country)
    {
        app.countryIso = country.getCountryIso();
    }
}
