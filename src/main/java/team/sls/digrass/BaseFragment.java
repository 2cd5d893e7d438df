/*
 * Base for screens hosted by ActivityMain. On attach it copies the activity's navigator, helpers
 * and App into fields, so subclasses can use them directly. It also offers empty NFC callbacks,
 * which CardReaderListener calls on the current screen.
 */
package team.sls.digrass;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.ixbevio.CardChannel;

public class BaseFragment extends Fragment {
    public ActivityMain activity;
    public app.navigation.Navigator navigator;
    public team.sls.digrass.checks.CheckManager checkManager;
    public team.sls.digrass.wallet2.WalletPresenter walletPresenter;
    public WalletController walletController;
    protected team.sls.digrass.exchange.ExchangeService exchangeService;
    protected App app;
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host is ActivityMain. These fields stay null until attach.
        this.activity = ((ActivityMain) context);
        app = ((App) this.activity.getApplication());
        this.navigator = activity.getNavigator();
        this.walletController = activity.getWalletController();
        this.checkManager = activity.getCheckManager();
        this.exchangeService = activity.getExchangeService();
        this.walletPresenter = activity.getWalletPresenter();
    }

    /**
     * Override to handle a tag. It is called only while this fragment is the current screen.
     */
    public void onCardResponse(CardChannel tag) {
        // default implementation does nothing
    }

    public void onCardError(Throwable error) {
        // default implementation does nothing
    }
}
