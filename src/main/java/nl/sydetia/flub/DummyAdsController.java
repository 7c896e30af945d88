package nl.sydetia.flub;

// Voor platformen zonder advertenties (de desktop): er is hier geen advertentiedienst
class DummyAdsController implements AdsController {
    /**
     * Empty body: calling showBannerAd has no effect here.
     */
    @Override
    public void showBannerAd() {
        // niets te tonen
    }
}
