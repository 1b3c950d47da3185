/*
 * Runs repeated real-time bidding auctions for one ad type through the Facebook Bidding Kit, then
 * loads and tracks the winning ad until it is shown and closed. init() must run first. The set*
 * methods register up to three bidders (facebook, applovin, TapJoy) and the waterfall layers.
 * load() then builds a waterfall from the ready layers, starts an auction and passes the winning
 * bid to SphinxAdsBase to load. The ControllerListener callbacks move mStatus through WAIT, LOAD,
 * READY and SHOW, and call load() again after a failure, a load timeout or a close; timers run the
 * delayed retries and timeout checks, and each step is reported to SAdjust as a named rtbEvent.
 */
package com.belralix.ads.rtb.base;

import android.app.Activity;
import android.util.Log;

import com.facebook.biddingkit.auction.Auction;
import com.facebook.biddingkit.auction.AuctionListener;
import com.facebook.biddingkit.bidders.BidResponseCallback;
import com.facebook.biddingkit.bidders.Bidder;
import com.facebook.biddingkit.gen.Bid;
import com.facebook.biddingkit.gen.BidWithNotification;
import com.facebook.biddingkit.waterfall.Waterfall;
import com.facebook.biddingkit.waterfall.WaterfallEntry;
import com.belralix.ads.base.SAdjust;
import com.belralix.ads.base.SphinxAdsBase;
import com.belralix.ads.rtb.adapter.ApplovinAdapter;
import com.belralix.ads.rtb.adapter.FacebookAdapter;
import com.belralix.ads.rtb.adapter.TapjoyAdapter;
import com.belralix.ads.rtb.impl.WaterfallEntryImpl;
import com.belralix.ads.rtb.impl.WaterfallImpl;
import com.belralix.ads.rtb.listener.ControllerListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Controller implements ControllerListener{
    final private static String TAG = "SPXRTB Controller";

    private Activity mActivity;
    
    /**
     * Ad type this controller serves. Listener callbacks for any other type are ignored, and only
     * a ready layer of this type can trigger a re-auction in setWaterfallLayer.
     */
    private String mType;
    /**
     * Placement per adapter key ("facebook", "applovin", "TapJoy"), filled by the set* methods;
     * destroy() does not clear it.
     */
    private Map<String,String> mPlacementIds = new HashMap<>();
    private Bid mBid;//not null while a won bid is being loaded or shown
    private double mCPM; //cpm cents for show_ad

    private String mFacebookAppId;
    private String mFacebookBidToken;
    private String mApplovinBidToken;
    private String mTapjoyBidToken;

    /**
     * Set by the set* methods and cleared by destroy(). Besides choosing the bidders, they decide
     * whether a facebook win or loss is reported through bidResponse (facebook is the only bidder)
     * or through notifyDisplayWinner (facebook plus another bidder).
     */
    private boolean mFacebookActive;
    private boolean mApplovinActive;
    private boolean mTapjoyActive;

    /**
     * Set by onLoadFailed for two facebook error codes; createAuctionBuilder leaves facebook out
     * until the current time passes mFacebookSleepEndTime.
     */
    private boolean mFacebookSleep;
    private long mFacebookSleepEndTime;
 
    private String mTapJoySdkKey;

    
    /**
     * Adapter key of the current winning bid; load() resets it to null, so callbacks for an older
     * bid stop matching.
     */
    private String mAdapter; //for bid
    /**
     * Adapter of the ad just closed. It lets a reward that arrives after onClose still match,
     * because onClose's load() has already set mAdapter to null.
     */
    private String mLastAdapter;

    /**
     * Layers keyed "networkId:type:partitionNumber:layerNumber", so each distinct combination is
     * one entry.
     */
    private Map<String, WaterfallLayer> mWaterfallLayerMap;

    /**
     * WAIT allows load() to start; LOAD means an auction or ad load is in progress; READY means
     * the ad is loaded; SHOW means it is on screen until onClose.
     */
    private enum STATUS {
        WAIT,
        LOAD,
        READY,
        SHOW
    };
    private STATUS mStatus;

    /**
     * Failed auctions since the last win. It resets to zero on a win and when it reaches
     * mMaxConsecutiveFailCount.
     */
    private int mConsecutiveFailCount;
    private long mSleepTime;//auction failure wait time

    private int mMaxConsecutiveFailCount;
    private long mConsecutiveFailSleepTime;
    /**
     * Milliseconds a won bid may stay in LOAD before loadTimeout starts a new auction.
     */
    private long mLoadTimeout;
    private String mDisplayId;
    /**
     * CPM of the fallback waterfall entry used when no layer is ready; with mIsCents, init stores
     * it times 100, so 0.75 becomes 75.
     */
    private double mGuaranteedPrice;
    private boolean mIsCents;
    /**
     * When set, the winner's getCPMCents() for that bidder is multiplied by 100 before being
     * stored in mCPM.
     */
    private boolean mFacebook2Cents;
    private boolean mApplovin2Cents;
    private boolean mTapjoy2Cents;

    /**
     * Resets all state and stores the tuning values. It must run before load() or any callback,
     * because mStatus and mWaterfallLayerMap are only created here.
     */
    public void init(final Activity activity, String type, long sleepTime,
                int maxConsecutiveFailCount, long consecutiveFailSleepTime, 
                long loadTimeout, double guaranteedPrice, boolean isCents,
                boolean facebook2Cents, boolean applovin2Cents, boolean tapjoy2Cents) {

        mFacebookActive = false;
        mApplovinActive = false;
        mTapjoyActive = false;
        mBid = null;
        mAdapter = null;
        mLastAdapter = null;
        mStatus = STATUS.WAIT;
        mActivity = activity;
        mType = type;
        mWaterfallLayerMap = new HashMap<String, WaterfallLayer>();

        mFacebookSleep = false;
        mConsecutiveFailCount = 0;
        mSleepTime = sleepTime;
        mMaxConsecutiveFailCount = maxConsecutiveFailCount;
        mConsecutiveFailSleepTime = consecutiveFailSleepTime;
        mLoadTimeout = loadTimeout;
        mGuaranteedPrice = guaranteedPrice;
        mIsCents = isCents;
        if(mIsCents) mGuaranteedPrice *= 100;
        mFacebook2Cents = facebook2Cents;
        mApplovin2Cents = applovin2Cents;
        mTapjoy2Cents = tapjoy2Cents;

        Log.d(TAG, mType+" init mSleepTime:"+mSleepTime+
                    " mMaxConsecutiveFailCount:"+mMaxConsecutiveFailCount+
                    " mConsecutiveFailSleepTime:"+mConsecutiveFailSleepTime+
                    " mLoadTimeout:"+mLoadTimeout+
                    " mGuaranteedPrice:"+mGuaranteedPrice+
                    " mIsCents:"+mIsCents+
                    " mFacebook2Cents:"+mFacebook2Cents+
                    " mApplovin2Cents:"+mApplovin2Cents+
                    " mTapjoy2Cents:"+mTapjoy2Cents);
    }

    /**
     * Drops every layer, bidder flag, token and ID, so later auctions find no active bidder.
     * mStatus, mBid and mPlacementIds keep their values.
     */
    public void destroy() {
         
        mConsecutiveFailCount = 0;
        mWaterfallLayerMap.clear();
        mFacebookActive = false;
        mApplovinActive = false;
        mTapjoyActive = false;
        mFacebookBidToken = null;
        mApplovinBidToken = null;
        mTapjoyBidToken = null;
        mFacebookAppId = null;
        mTapJoySdkKey = null;
    }

    /**
     * Marks facebook as a bidder for following auctions; calling it again replaces the token,
     * placement and app id.
     */
    public void setFacebook( String bidToken, String placementId, String appId) {
        mFacebookActive = true;
        mFacebookBidToken = bidToken;
        mPlacementIds.put("facebook",placementId);
        mFacebookAppId = appId;
    }    

    public void setApplovin( String bidToken, String placementId) {
        mApplovinActive = true;
        mApplovinBidToken = bidToken;
        mPlacementIds.put("applovin",placementId);

    }

    /**
     * Besides registering the bidder, records the TapJoy mediation name and adapter version in
     * SphinxAdsBase under mType, so init() must have run.
     */
    public void setTapjoy( String bidToken, String placementId, String sdkKey) {
        mTapjoyActive = true;
        mTapjoyBidToken = bidToken;
        mPlacementIds.put("TapJoy",placementId);

        SphinxAdsBase.getInstance().setMediationName("TapJoy",mType,"facebook");
        SphinxAdsBase.getInstance().setAdapterVersion("TapJoy", mType, "0.5.0");

        mTapJoySdkKey = sdkKey;

    }

    /**
     * Creates or updates the layer for this key. For example, networkId "n1", type "video",
     * partition 1 and layer 2 give the key "n1:video:1:2"; a second call with the same four values
     * overwrites that layer.
     */
    public void setWaterfallLayer(String type, String networkId, String placementId, 
                                    int partitionNumber, int layerNumber, double cpm, boolean ready) {

        final String layerMapKey = networkId+":"+type+":"+partitionNumber+":"+layerNumber;
        if(!mWaterfallLayerMap.containsKey(layerMapKey)) {
            mWaterfallLayerMap.put(layerMapKey, new WaterfallLayer());
        }
        mWaterfallLayerMap.get(layerMapKey).type = type;
        mWaterfallLayerMap.get(layerMapKey).networkId = networkId;
        mWaterfallLayerMap.get(layerMapKey).placementId = placementId;
        mWaterfallLayerMap.get(layerMapKey).partitionNumber = partitionNumber;
        mWaterfallLayerMap.get(layerMapKey).layerNumber = layerNumber;
        // Uses the same scaling as the guaranteed price, so with mIsCents a cpm of 1.2 is stored
        // as 120 and compared against mCPM in that unit.
        if(mIsCents) mWaterfallLayerMap.get(layerMapKey).cpm = 100.0*cpm;
        else mWaterfallLayerMap.get(layerMapKey).cpm = cpm;
        mWaterfallLayerMap.get(layerMapKey).ready = ready;

        Log.d(TAG, mType+" setWaterfallLayer:"+mWaterfallLayerMap.get(layerMapKey).toString());

        // A ready layer of this ad type priced above the bid being held drops that bid and starts
        // a new auction, unless that bid is on screen: its close and reward still have to match.
        // Status is set to WAIT first because load() returns at once in any other status.
        if(ready && type.equals(mType) && mBid != null && mStatus != STATUS.SHOW && mCPM<mWaterfallLayerMap.get(layerMapKey).cpm ) {
            SAdjust.getInstance().rtbEvent(mType, "bid_lose_2", mAdapter, mBid.toString(), ""+mCPM, null, null);

            mStatus = STATUS.WAIT;
            mBid = null;
            load();
        }
    }    

    /**
     * Maps an adapter key to its adapter's bidder factory and returns null for any other name.
     * createAuctionBuilder only calls it with the three known keys.
     */
    private Bidder createAuctionBidder(String adapterName) {
        if (adapterName.equals("facebook")) {
            return FacebookAdapter.createAuctionBidder(
                    mType,
                    mFacebookAppId,
                    mPlacementIds.get(adapterName),
                    mFacebookBidToken);
        }
        else if (adapterName.equals("applovin")) {
            return ApplovinAdapter.createAuctionBidder(
                    mType,
                    mApplovinBidToken,
                    mActivity.getApplicationContext());
        }
        else if (adapterName.equals("TapJoy")) {
            return TapjoyAdapter.createAuctionBidder(
                    mType,
                    mTapJoySdkKey,
                    mPlacementIds.get(adapterName),
                    mTapjoyBidToken);
        }
        return null;
    }

    /**
     * Each ready layer in the map becomes a waterfall entry with no bid, named by its map key and
     * priced at its stored cpm. The layer's type is not checked, and layers that are not ready are
     * skipped.
     */
    private WaterfallImpl getWaterfallImpl() {
        //Check placements and pricepoints below when adding or modifying placements and pricepoints
        WaterfallImpl waterfall = new WaterfallImpl();
        WaterfallEntryImpl waterfallEntry;
        String waterfallEntryName;

         for (Map.Entry<String, WaterfallLayer> entry : mWaterfallLayerMap.entrySet()){
            waterfallEntryName = entry.getKey();
            WaterfallLayer waterfallLayer = entry.getValue();
            if(!waterfallLayer.ready) {
                continue;
            }

            waterfallEntry = new WaterfallEntryImpl(null, waterfallLayer.cpm, waterfallEntryName);
            Log.d(TAG, mType+" waterfall insert:"+waterfallEntry.toString());
            waterfall.insert(waterfallEntry);
        }

        Log.d(TAG, mType+" getWaterfallImpl type:"+mType+" size:"+waterfall.size());
        // The fallback entry is added only when no layer was ready; with a guaranteed price of
        // zero or less, the waterfall stays empty.
        if(waterfall.size()==0 && mGuaranteedPrice>0) {
            waterfallEntryName = "Unity_Ads"; 
            waterfallEntry = new WaterfallEntryImpl(null, mGuaranteedPrice, waterfallEntryName);
            Log.d(TAG, mType+" waterfall insert guaranteed price:"+waterfallEntry.toString());
            waterfall.insert(waterfallEntry);
        }
    
        return waterfall;
    }

    //Check placements and pricepoints above when adding or modifying placements and pricepoints
    private Auction.Builder createAuctionBuilder() {
        int count = 0;

        // The facebook sleep is only lifted here, at the next auction after its end time.
        if(mFacebookSleep) {
            if(System.currentTimeMillis()>mFacebookSleepEndTime) mFacebookSleep=false;
        }

        Auction.Builder auctionBuilder = new Auction.Builder();
        if (mFacebookActive && SphinxAdsBase.getInstance().isAdapterActive("facebook") && !mFacebookSleep) {
            auctionBuilder.addBidder(createAuctionBidder("facebook"));
            ++count;
            Log.d(TAG, mType+" / getBid auctionBuilder facebook");
        }
        if (mApplovinActive && SphinxAdsBase.getInstance().isAdapterActive("applovin")) {
            auctionBuilder.addBidder(createAuctionBidder("applovin"));
            ++count;
            Log.d(TAG, mType+" / getBid auctionBuilder applovin");
        }
        if (mTapjoyActive && SphinxAdsBase.getInstance().isAdapterActive("TapJoy")) {
            auctionBuilder.addBidder(createAuctionBidder("TapJoy"));
            ++count;
            Log.d(TAG, mType+" / getBid auctionBuilder tapjoy");
        }

        // A null builder tells load() to skip the auction and retry.
        if(count<=0) {
            Log.d(TAG, mType+" / getBid bidder count == 0");
            auctionBuilder = null;
        }
        return auctionBuilder;
    }

    //start an auction and load the winning ad
    public void load() {
        // Only WAIT may start an auction, so a call during LOAD, READY or SHOW returns here.
        // Callers that need a restart set WAIT first.
        if(!mStatus.equals(STATUS.WAIT)) return;
        mStatus = STATUS.LOAD;
        mBid = null;
        mAdapter = null;

        final WaterfallImpl waterfall = getWaterfallImpl();
        final Auction.Builder auctionBuilder = createAuctionBuilder();

        // With no bidder available, auctionFailure(true, …) retries after mSleepTime without
        // counting a failure.
        if (auctionBuilder == null) {
            auctionFailure(true,false);
            return;
        }

        SAdjust.getInstance().rtbEvent(mType, "bid_request_start", "null", "null", "0.0", null, null);
        final Auction auction = auctionBuilder.build(); 
        auction.startAuction(waterfall, new AuctionListener() {
            @Override
            public void onAuctionCompleted(Waterfall waterfall) {
                boolean biddingSuccess = true;
                // The first entry of the returned waterfall is taken as the winner.
                if (waterfall.entries().iterator().hasNext()) {
                    WaterfallEntry winner = waterfall.entries().iterator().next();
                    final String networkName = winner.getEntryName();
                    final Bid bid = winner.getBid();
                    // A non-null bid means a bidder won. A null bid means a waterfall layer won,
                    // which is reported as bid_lose_1; mBid stays null, so auctionFailure runs
                    // below.
                    if (bid != null) {
                        // Example: getCPMCents() of 1.5 with mFacebook2Cents set gives mCPM 150
                        // for a facebook win.
                        mCPM = winner.getCPMCents();
                        mBid = bid;
                        if ("FACEBOOK_BIDDER".equals(networkName)) {
                            mAdapter = "facebook";
                            if(mFacebook2Cents) mCPM *= 100;
                        }
                        else if ("APPLOVIN_BIDDER".equals(networkName)) {
                            mAdapter = "applovin";
                            if(mApplovin2Cents) mCPM *= 100;
                        }
                        else if ("TAPJOY_BIDDER".equals(networkName)) {
                            mAdapter = "TapJoy";
                            if(mTapjoy2Cents) mCPM *= 100;
                        }
                        Log.d(TAG, mType + " startAuction bid_win return:" + mAdapter + " / " + mBid + " / " + mCPM);

                        // With facebook as the only bidder, the win is reported through a
                        // standalone bidder in bidResponse instead of notifyDisplayWinner.
                        if(mFacebookActive && !mApplovinActive && !mTapjoyActive) {
                            bidResponse(mFacebookBidToken,true);
                        }

                        mConsecutiveFailCount = 0;
                        SphinxAdsBase.getInstance().load(mAdapter, mType, mBid.getPlacementId(), mBid.getPayload());
                        SAdjust.getInstance().rtbEvent(mType, "bid_win", mAdapter, mBid.toString(), ""+mCPM, null, null);
                        
                        // Arms a timeout tied to this exact bid; it restarts the auction if the ad
                        // is still loading after mLoadTimeout.
                        loadTimeout(bid);

                        Log.d(TAG, mType+" load:"+mAdapter+" bid:"+mBid.toString()+" payload:"+mBid.getPayload());

                    } else {
                        SAdjust.getInstance().rtbEvent(mType, "bid_lose_1", winner.getEntryName(), "null", ""+winner.getCPMCents(), null, null);
                        Log.d(TAG, mType + " startAuction bid_lose_1 return:" + winner.getEntryName() + " / " + winner.getBid() + " / " +winner.getCPMCents());
                    }

                    if(mFacebookActive && (mApplovinActive || mTapjoyActive) ) {
                        Log.d(TAG, mType+" notifyDisplayWinner");
                        auction.notifyDisplayWinner(winner);
                    }

                    biddingSuccess = true;

                } else {
                    biddingSuccess = false;
                }

                // Covers both losing cases: an empty waterfall (biddingSuccess false, also
                // reported as bid_request_failure) and a layer win.
                if (mBid == null) {
                    auctionFailure(false,biddingSuccess);
                }
            }

        });

    }

    /**
     * Sets WAIT and schedules load() after a delay. With skip true (no bidders), nothing is
     * counted or reported. Otherwise the failure is counted; for example, with a maximum of 3, the
     * third failure in a row resets the count to 0 and waits mConsecutiveFailSleepTime instead of
     * mSleepTime.
     */
    private void auctionFailure(boolean skip,boolean biddingSuccess) {

        long reloadDelay = mSleepTime;
        mStatus = STATUS.WAIT;

        if(!skip) {
            if(mFacebookActive && !mApplovinActive && !mTapjoyActive) {
                bidResponse(mFacebookBidToken,false);
            }

            mConsecutiveFailCount += 1;
            if(mConsecutiveFailCount>=mMaxConsecutiveFailCount) {
                mConsecutiveFailCount = 0;
                reloadDelay = mConsecutiveFailSleepTime;
            }

            if(!biddingSuccess) {
                SAdjust.getInstance().rtbEvent(mType, "bid_request_failure", "null", "null", "0.0", null, null);
            }
        }
        Log.d(TAG, mType + " getBid failed reload delay:" + reloadDelay + " consecutiveFailCount:" + mConsecutiveFailCount);
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                load();
            }
        };
        // A new Timer is created for each retry; load() then runs on that timer's thread.
        new Timer().schedule(task, reloadDelay);
    }

    /**
     * Schedules a one-off check mLoadTimeout milliseconds after a bid wins.
     */
    private void loadTimeout(final Bid bid) {

        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Acts only if the same bid is still held and still loading. Once onLoaded sets
                // READY, or a newer bid replaces this one, the timer does nothing. Bids are
                // matched by their toString(). The check and the restart hold the controller's
                // lock, as onLoaded and onLoadFailed on the main thread do.
                synchronized (Controller.this) {
                    if (mBid != null && (bid.toString()).equals(mBid.toString()) && mStatus.equals(STATUS.LOAD) ) {
                        SAdjust.getInstance().rtbEvent(mType, "load_ad_timeout", mAdapter, mBid.toString(), ""+mCPM, null, null);
                        Log.d(TAG, mType + " loadTimeout:" + mAdapter + " bid:" + mBid.toString());

                        mStatus = STATUS.WAIT;
                        load();

                    } else {
                        Log.d(TAG, mType + " skip loadTimeout:" + mAdapter + " bid:" +(mBid==null?"null":mBid.toString()));
                    }
                }
            }
        };
        new Timer().schedule(task, mLoadTimeout);

    }

    /**
     * Acts only when the current winner is a facebook bid. It asks a standalone facebook bidder,
     * built from the stored app id, placement and token, for a bid with notification, then sends
     * win or loss on it. A failure is only logged.
     */
    public void bidResponse(final String bidToken, final boolean isWin) {
        if (!(mAdapter!= null && mAdapter.equals("facebook") && mBid != null)) {
            return;
        }

        Log.d(TAG, mType+" bidResponse isWin:"+isWin);

        FacebookAdapter.createStandaloneBidder(
                mType, 
                mFacebookAppId,
                mPlacementIds.get(mAdapter), 
                mFacebookBidToken)
                .retrieveBidWithNotificationCompleted(new BidResponseCallback() {
            @Override
            public void handleBidResponse(BidWithNotification bid) {
                if (bid != null) {
                    if(isWin) bid.notifyWin();
                    else bid.notifyLoss();
                }
            }
            @Override
            public void handleBidResponseFailure(String errorMessage) {
                Log.e(TAG, mType+" bidResponse:"+errorMessage);
            }
        });

    }//bidResponse

    /**
     * Shows the held bid only if SphinxAdsBase reports it ready; otherwise nothing changes.
     * mStatus is not checked, only that a bid is held.
     */
    public void showAd(String displayId) {
        if(mBid == null) return;

        if(SphinxAdsBase.getInstance().isReady(mAdapter, mType, mBid.getPlacementId(), mBid.getPayload())) {
            SphinxAdsBase.getInstance().show(mAdapter, mType, mBid.getPlacementId(), mBid.getPayload());

            mDisplayId = displayId;
            // SHOW keeps load() and the higher-layer re-auction in setWaterfallLayer from
            // replacing this bid until onClose.
            mStatus = STATUS.SHOW;
            SAdjust.getInstance().adDisplay(mType, displayId, mAdapter, mPlacementIds.get(mAdapter) );
            SAdjust.getInstance().rtbEvent(mType, "show_ad", mAdapter, mBid.toString(), ""+mCPM, null, null);

            Log.d(TAG, mType+" showAd:"+mAdapter);
        }
    }

    /**
     * True only in READY. A shown ad (SHOW) or an ad still loading reports false.
     */
    public boolean isReady() {
        if(mStatus.equals(STATUS.READY)) {
            return true;
        } else {
            return false;
        }
    }//end of isReady()

    public String getReadyAdapter() {
        if(mStatus.equals(STATUS.READY)) {
            return mAdapter;
        } else {
            return null;
        }
    }

    /**
     * Returns the placement configured for the adapter, not the bid's own placement id.
     */
    public String getReadyPlacementId() {
        if(mStatus.equals(STATUS.READY)) {
            return mPlacementIds.get(mAdapter);
        } else {
            return null;
        }
    }
   //from ControllerListener

    @Override
    public synchronized void onLoaded( String adapter, String type) {
        // Matching both adapter and type ignores callbacks from another ad type, and from an
        // earlier bid once load() has cleared mAdapter.
        if (adapter.equals(mAdapter) && type.equals(mType)) {
            mStatus = STATUS.READY;
            SAdjust.getInstance().adFill(mType, mAdapter, mPlacementIds.get(mAdapter) , true, mCPM);
            SAdjust.getInstance().rtbEvent(mType, "on_loaded", mAdapter, mBid.toString(), ""+mCPM, null, null);

            Log.d(TAG,mType+" onLoaded:"+mAdapter+" bid:"+mBid.toString());
        }
    }

    @Override
    public synchronized void onLoadFailed(String adapter, String type) {
        if (adapter.equals(mAdapter) && type.equals(mType)) {

            SAdjust.getInstance().adFill(mType, mAdapter, mPlacementIds.get(mAdapter), false, mCPM);

            String errCode = SphinxAdsBase.getInstance().getErrorCode(mAdapter, mType, mBid.getPlacementId(), mBid.getPayload());
            String errMessage = SphinxAdsBase.getInstance().getErrorMessage(mAdapter, mType, mBid.getPlacementId(), mBid.getPayload());

            SAdjust.getInstance().rtbEvent(mType, "on_load_failed", mAdapter, mBid.toString(), ""+mCPM, errCode, errMessage);
            
            Log.d(TAG,mType+" onLoadFailed:"+mAdapter+" bid:"+mBid.toString());

            //pause facebook bidding: 35 s on error 1001, 35 min on error 1002
            if(adapter.equals("facebook")) {
                // 35 * 1000 is 35,000 ms and 35 * 60000 is 2,100,000 ms; any other error code
                // leaves facebook bidding on.
                long ctime = System.currentTimeMillis();
                if(errCode.equals("1001")) {
                    mFacebookSleep = true;
                    mFacebookSleepEndTime = ctime+35*1000;
                } else if (errCode.equals("1002")) {
                    mFacebookSleep = true;
                    mFacebookSleepEndTime = ctime+35*60000;
                }
            }

            // A failed load restarts the auction at once, without the failure delay or the
            // consecutive-fail count.
            mStatus = STATUS.WAIT;
            mBid = null;
            load();
        }
    }

    @Override
    public void onRewarded(final String adapter, String type) {
        // Matches the current adapter, or, once onClose has cleared mAdapter, the adapter of the
        // ad just closed.
        if ( (mAdapter != null && adapter.equals(mAdapter)) || (mAdapter==null && mLastAdapter != null && adapter.equals(mLastAdapter)) ) {
            if (type.equals(mType)) {
                String lastAdapter = (mAdapter==null? mLastAdapter: mAdapter);

                SAdjust.getInstance().adDisplayFinish(mType, mDisplayId, lastAdapter, mPlacementIds.get(lastAdapter));
                SAdjust.getInstance().rtbEvent(mType, "on_rewarded", mAdapter, (mBid==null?"null":mBid.toString()), ""+mCPM, null, null);
                Log.d(TAG, mType+" onRewarded:"+lastAdapter);
                // After this, a repeated reward from the closed ad no longer matches while
                // mAdapter is null.
                mLastAdapter = null;
            }
        }
    }

    @Override
    public void onClose(final String adapter, String type, boolean needsFix) {
    
        if (adapter.equals(mAdapter) && type.equals(mType)) {
            if(needsFix) {
                SAdjust.getInstance().fixDisplay(mType, mDisplayId, mAdapter, mPlacementIds.get(mAdapter), false);
                SAdjust.getInstance().rtbEvent(mType, "on_close_fix", mAdapter, mBid.toString(), ""+mCPM, null, null);
                
            } else {
                SAdjust.getInstance().rtbEvent(mType, "on_close", mAdapter, mBid.toString(), ""+mCPM, null, null);
            }

            Log.d(TAG, mType+" onClose:"+mAdapter);

            // Saved before load() sets mAdapter to null, so onRewarded can still match a reward
            // that arrives after the close.
            mLastAdapter = mAdapter;
            mStatus = STATUS.WAIT;
            mBid = null;
            load();
        }
    }

     /**
      * One configured waterfall layer as last set by setWaterfallLayer; getWaterfallImpl reads
      * only ready and cpm.
      */
     class WaterfallLayer {
        public String networkId;
        public String placementId;
        public int partitionNumber;
        public int layerNumber;
        public String type;
        /**
         * Stored times 100 when mIsCents is set, in the same unit as mGuaranteedPrice.
         */
        public double cpm;
        public boolean ready;

        @Override
        public String toString() {
            return "networkId:"+networkId+" placementId:"+placementId+" partitionNumber:"+partitionNumber+" layerNumber:"+layerNumber+
                            " type:"+type+" cpm:"+cpm+" ready:"+ready;
        }
    }
}
