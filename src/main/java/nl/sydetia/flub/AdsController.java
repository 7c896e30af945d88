package nl.sydetia.flub;

// Toont advertenties op platformen die dat kunnen
interface AdsController {
    /**
     * StartScreen calls this every time one is constructed.
     */
    void showBannerAd();
}
