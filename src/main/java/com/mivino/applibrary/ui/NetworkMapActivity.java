package com.mivino.applibrary.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivino.applibrary.R;
import com.mivino.applibrary.api.Utilities;
import com.mivino.applibrary.api.entities.AccessPointDevice;
import com.mivino.applibrary.api.entities.Client;
import com.mivino.applibrary.api.entities.topology.Device;
import com.mivino.applibrary.api.entities.topology.StaDevice;
import com.mivino.applibrary.api.events.DeviceListChangedEvent;
import com.mivino.applibrary.base.BaseActivity;
import com.mivino.applibrary.base.GoogleAnalyticsHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkMapActivity extends BaseActivity<NetworkMapActivity> implements View.OnTouchListener  {
    private ZoomableRelativeLayout hello;
    private FrameLayout container;
    private RelativeLayout relativeContainer;
    private float width = 0.0f;
    private float height = 0.0f;
    private Disposable subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_map);
        hello = findViewById(R.id.hello);
        container = findViewById(R.id.container);
        relativeContainer = findViewById(R.id.relativeContainer);

        // Records the measured size of relativeContainer once the first layout pass is done. The
        // listener is added on container but removed from relativeContainer's observer.
        container.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        width = relativeContainer.getMeasuredWidth();
                        height = relativeContainer.getMeasuredHeight();
                        // removeOnGlobalLayoutListener only exists from JELLY_BEAN on. On older
                        // versions the listener stays registered and updates width and height on
                        // every layout.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            relativeContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
        );
        hello.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hello.init(this);
        return false;
    }

    @Override
    protected void onResume() {
        // Draws once from the current model before subscribing, so the screen is filled even if no
        // change event arrives.
        super.onResume();
        refreshUi();
        // Device list changed event subscription
        subscription = getModel().getBus().register(DeviceListChangedEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DeviceListChangedEvent>() {
                    @Override
                    public void accept(DeviceListChangedEvent event) throws Exception {
                        refreshUi();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v instanceof ImageView) {
            // Node
            AccessPointDevice selectedNode = (AccessPointDevice) v.getTag();

            onAction(getModel().actionModel.getNodeDetailActivityAction(selectedNode));
        }
    }


    /**
     * Returns 0 when the platform has no status_bar_height dimen resource.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Null on the first pause only if onResume never ran. Disposing stops refreshes while the
        // activity is not visible.
        if (subscription != null) {
            subscription.dispose();
        }
    }

    /**
     * Picks the wording by count: 0 uses the zero string, 1 the singular string, and anything
     * above 1 the plural string. The result is wrapped in parentheses, e.g. 3 gives "(3
     * <plural>)".
     */
    private String getNumberOfClientsText(int num) {

        String clientText = getString(R.string.connected_device_single);

        // Negative counts fall through to the singular string. The callers shown only pass sizes,
        // which are 0 or more.
        if (num == 0) {
            clientText = getString(R.string.connected_device0);
        } else if (num > 1) {
            clientText = getString(R.string.connected_device);
        }
        return "(" + num + " " + clientText + ")";
    }

    private void refreshUi() {
        // The return value is discarded, so this call does not change the layout.
        getStatusBarHeight();

        // Drawing nodes
        relativeContainer.removeAllViews();
        relativeContainer.invalidate();

        // Removes the MapView line overlay from the previous refresh, because a new one is
        // appended at the end of every refresh.
        if (container.getChildCount() > 1) {
            for (int i = 0; i < container.getChildCount(); i++) {
                if (container.getChildAt(i) instanceof MapView) {
                    container.removeViewAt(i);
                    container.invalidate();
                }
            }
        }

        // Works on a shallow clone, so a change to the model's map during drawing cannot change
        // this iteration. The AccessPointDevice objects themselves are still shared with the
        // model.
        HashMap<String, AccessPointDevice> map = (HashMap<String, AccessPointDevice>) getModel().getApMap().clone();
        // This lock is taken on the local clone, which no other thread can see, so it does not
        // coordinate with the model.
        synchronized (map) {
            if (map != null) {
                Collection<AccessPointDevice> values = map.values();
                if (values != null) {

                    // The drawing below relies on the order of this list: index 0 always takes the
                    // top or centre slot, which the method name ties to the gateway.
                    List<AccessPointDevice> set = getModel().getOrderedSetByGatewayAp(values);
                    synchronized (set) {
                        if (set != null && set.size() > 0) {

                            // Each node count has its own fixed layout. Any size above 5 uses the
                            // default branch, which draws only the first six entries; entries from
                            // index 6 on are not shown.
                            switch (set.size()) {
                                case 1: {
                                    // Single node
                                    ImageView singleNodeImageView = new ImageView(this);
                                    final AccessPointDevice singleNode = set.get(0);
                                    singleNodeImageView.setTag(singleNode);
                                    singleNodeImageView.setId(generateViewId());
                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    singleNodeImageView.setLayoutParams(layoutParams);
                                    // The icon is chosen from three flags. A node that is not
                                    // alive is always grey. A live node is green, with a gateway
                                    // variant when wired and a mobile variant when this client is
                                    // connected to it. The same choice is repeated for every slot
                                    // below.
                                    if (singleNode.isAlive()) {
                                        if (singleNode.isWired() && singleNode.isMyClientConnected()) {
                                            singleNodeImageView.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (singleNode.isWired() && !singleNode.isMyClientConnected()) {
                                            singleNodeImageView.setImageResource(R.drawable.green_node_gw);
                                        } else if (!singleNode.isWired() && singleNode.isMyClientConnected()) {
                                            singleNodeImageView.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            singleNodeImageView.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        singleNodeImageView.setImageResource(R.drawable.grey_node);
                                    }

                                    relativeContainer.addView(singleNodeImageView);
                                    singleNodeImageView.setOnClickListener(this);

                                    TextView index0TextView = new TextView(this);
                                    index0TextView.setText(singleNode.getName());
                                    index0TextView.setId(generateViewId());
                                    RelativeLayout.LayoutParams index0TextViewParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    index0TextViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    index0TextViewParams.addRule(RelativeLayout.BELOW, singleNodeImageView.getId());
                                    index0TextView.setLayoutParams(index0TextViewParams);
                                    // Calling bringToFront before addView has no parent to
                                    // reorder, so the draw order follows the addView order.
                                    index0TextView.bringToFront();
                                    relativeContainer.addView(index0TextView);

                                    // The client-count label is added only for live nodes. Dead
                                    // nodes get just the icon and the name.
                                    if (singleNode.isAlive()) {
                                        TextView textConnectedClients = new TextView(this);
                                        int numberOfClients = retrieveStaCountFromClientMap(singleNode);
                                        textConnectedClients.setText(getNumberOfClientsText(numberOfClients));
                                        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                        param.addRule(RelativeLayout.BELOW, index0TextView.getId());
                                        textConnectedClients.setLayoutParams(param);
                                        textConnectedClients.bringToFront();
                                        relativeContainer.addView(textConnectedClients);
                                    }

                                    break;
                                }
                                // Two nodes: index 0 hangs from the top and index 1 is stacked up
                                // from the bottom. The bottom stack is built in reverse, count
                                // first, then name, then icon, because each view is placed ABOVE
                                // the one created before it.
                                case 2: {
                                    // 0 top
                                    AccessPointDevice index0 = set.get(0);
                                    ImageView index0ImageView = new ImageView(this);
                                    final int index0ImageViewId = generateViewId();
                                    index0ImageView.setId(index0ImageViewId);
                                    index0ImageView.setTag(index0);
                                    RelativeLayout.LayoutParams layoutParams0 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    layoutParams0.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    layoutParams0.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                                    index0ImageView.setLayoutParams(layoutParams0);
                                    if (index0.isAlive()) {
                                        if (index0.isWired() && index0.isMyClientConnected()) {
                                            index0ImageView.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (index0.isWired() && !index0.isMyClientConnected()) {
                                            index0ImageView.setImageResource(R.drawable.green_node_gw);
                                        } else if (!index0.isWired() && index0.isMyClientConnected()) {
                                            index0ImageView.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            index0ImageView.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        index0ImageView.setImageResource(R.drawable.grey_node);
                                    }
                                    index0ImageView.bringToFront();
                                    index0ImageView.setOnClickListener(this);
                                    relativeContainer.addView(index0ImageView);

                                    TextView textView0 = new TextView(this);
                                    textView0.setText(index0.getName());
                                    textView0.setId(generateViewId());
                                    RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    params0.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    params0.addRule(RelativeLayout.BELOW, index0ImageView.getId());
                                    textView0.setLayoutParams(params0);
                                    textView0.bringToFront();
                                    relativeContainer.addView(textView0);

                                    if (index0.isAlive()) {
                                        TextView textConnectedClients0 = new TextView(this);
                                        int numberOfClients0 = retrieveStaCountFromClientMap(index0);
                                        textConnectedClients0.setText(getNumberOfClientsText(numberOfClients0));
                                        RelativeLayout.LayoutParams paramsConnectedClients0 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        paramsConnectedClients0.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                        paramsConnectedClients0.addRule(RelativeLayout.BELOW, textView0.getId());
                                        textConnectedClients0.setLayoutParams(paramsConnectedClients0);
                                        textConnectedClients0.bringToFront();
                                        relativeContainer.addView(textConnectedClients0);
                                    }

                                    // 1 bottom
                                    AccessPointDevice index1 = set.get(1);
                                    // The count label always exists so that the name can anchor
                                    // ABOVE it. For a dead node it is made INVISIBLE rather than
                                    // GONE, so it still takes up space and the stack keeps its
                                    // position.
                                    TextView textConnectedClients1 = new TextView(this);
                                    int textViewId = generateViewId();
                                    textConnectedClients1.setId(textViewId);
                                    int numberOfClients1 = retrieveStaCountFromClientMap(index1);

                                    textConnectedClients1.setText(getNumberOfClientsText(numberOfClients1));
                                    RelativeLayout.LayoutParams paramsConnectedClients1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    paramsConnectedClients1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    paramsConnectedClients1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                                    textConnectedClients1.setLayoutParams(paramsConnectedClients1);
                                    textConnectedClients1.bringToFront();
                                    relativeContainer.addView(textConnectedClients1);


                                    if (index1.isAlive()) {
                                        textConnectedClients1.setVisibility(TextView.VISIBLE);
                                    } else {
                                        textConnectedClients1.setVisibility(TextView.INVISIBLE);
                                    }

                                    // 1 bottom
                                    TextView textView1 = new TextView(this);
                                    int textView1Id = generateViewId();
                                    textView1.setId(textView1Id);
                                    textView1.setText(index1.getName());
                                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    params1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    params1.addRule(RelativeLayout.ABOVE, textConnectedClients1.getId());
                                    textView1.setLayoutParams(params1);
                                    textView1.bringToFront();
                                    relativeContainer.addView(textView1);

                                    ImageView imageView1 = new ImageView(this);
                                    int imageView1Id = generateViewId();
                                    imageView1.setId(imageView1Id);
                                    imageView1.setTag(index1);
                                    RelativeLayout.LayoutParams params1Imageview = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    params1Imageview.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    params1Imageview.addRule(RelativeLayout.ABOVE, textView1.getId());
                                    imageView1.setLayoutParams(params1Imageview);

                                    if (index1.isAlive()) {
                                        if (index1.isWired() && index1.isMyClientConnected()) {
                                            imageView1.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (index1.isWired() && !index1.isMyClientConnected()) {
                                            imageView1.setImageResource(R.drawable.green_node_gw);
                                        } else if (!index1.isWired() && index1.isMyClientConnected()) {
                                            imageView1.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            imageView1.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        imageView1.setImageResource(R.drawable.grey_node);
                                    }
                                    imageView1.bringToFront();
                                    relativeContainer.addView(imageView1);
                                    imageView1.setOnClickListener(this);


                                    break;
                                }
                                // Three nodes: index 0 at the top centre, index 1 in the
                                // bottom-left corner and index 2 in the bottom-right corner. Each
                                // bottom corner is stacked count, then name, then icon, upward.
                                case 3: {
                                    // 0 top
                                    ImageView index0ImageView3 = new ImageView(this);
                                    AccessPointDevice index3 = set.get(0);
                                    index0ImageView3.setTag(index3);
                                    int index0View3 = generateViewId();
                                    index0ImageView3.setId(index0View3);
                                    RelativeLayout.LayoutParams index0Params3 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    index0Params3.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    index0Params3.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                                    index0ImageView3.setLayoutParams(index0Params3);
                                    if (index3.isAlive()) {
                                        if (index3.isWired() && index3.isMyClientConnected()) {
                                            index0ImageView3.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (index3.isWired() && !index3.isMyClientConnected()) {
                                            index0ImageView3.setImageResource(R.drawable.green_node_gw);
                                        } else if (!index3.isWired() && index3.isMyClientConnected()) {
                                            index0ImageView3.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            index0ImageView3.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        index0ImageView3.setImageResource(R.drawable.grey_node);
                                    }
                                    index0ImageView3.bringToFront();
                                    index0ImageView3.setOnClickListener(this);
                                    relativeContainer.addView(index0ImageView3);


                                    TextView textView0Params3 = new TextView(this);
                                    textView0Params3.setText(index3.getName());
                                    textView0Params3.setId(generateViewId());
                                    RelativeLayout.LayoutParams textView0Params31 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    textView0Params31.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    textView0Params31.addRule(RelativeLayout.BELOW, index0View3);
                                    textView0Params3.setLayoutParams(textView0Params31);
                                    textView0Params3.bringToFront();
                                    relativeContainer.addView(textView0Params3);

                                    if (index3.isAlive()) {
                                        TextView tv0 = new TextView(this);
                                        int numberTemp = retrieveStaCountFromClientMap(index3);
                                        tv0.setText(getNumberOfClientsText(numberTemp));
                                        RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        param3.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                        param3.addRule(RelativeLayout.BELOW, textView0Params3.getId());
                                        tv0.setLayoutParams(param3);
                                        tv0.bringToFront();
                                        relativeContainer.addView(tv0);
                                    }

                                    // 1 bottom
                                    AccessPointDevice index1Params3 = set.get(1);
                                    TextView index1TextParams3 = new TextView(this);
                                    int index1TextParams31 = generateViewId();
                                    int numberOfClients3 = retrieveStaCountFromClientMap(index1Params3);
                                    List<? extends Device> deviceList3 = index1Params3.getDeviceList();
                                    // The result of this count is not used; the label below shows
                                    // the client-map count instead.
                                    retrieveStaDeviceCount(deviceList3);

                                    index1TextParams3.setId(index1TextParams31);
                                    index1TextParams3.setText(getNumberOfClientsText(numberOfClients3));
                                    RelativeLayout.LayoutParams index1TextParams13 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index1TextParams13.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    index1TextParams13.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                                    index1TextParams3.setLayoutParams(index1TextParams13);
                                    index1TextParams3.bringToFront();
                                    relativeContainer.addView(index1TextParams3);

                                    // INVISIBLE keeps the anchor's height, so the name and icon
                                    // above it sit at the same place whether the node is alive or
                                    // not.
                                    if (index1Params3.isAlive()) {
                                        index1TextParams3.setVisibility(TextView.VISIBLE);
                                    } else {
                                        index1TextParams3.setVisibility(TextView.INVISIBLE);
                                    }

                                    TextView deneme = new TextView(this);
                                    int denemeid = generateViewId();
                                    deneme.setId(denemeid);
                                    deneme.setText(index1Params3.getName());
                                    RelativeLayout.LayoutParams denemeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    denemeLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    denemeLayout.addRule(RelativeLayout.ABOVE, index1TextParams3.getId());
                                    deneme.setLayoutParams(denemeLayout);
                                    deneme.bringToFront();
                                    relativeContainer.addView(deneme);

                                    ImageView denemedeneme = new ImageView(this);
                                    denemedeneme.setId(generateViewId());
                                    denemedeneme.setTag(index1Params3);
                                    RelativeLayout.LayoutParams denemedenemeLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    denemedenemeLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    denemedenemeLayout.addRule(RelativeLayout.ABOVE, deneme.getId());
                                    denemedeneme.setLayoutParams(denemedenemeLayout);

                                    if (index1Params3.isAlive()) {
                                        if (index1Params3.isWired() && index1Params3.isMyClientConnected()) {
                                            denemedeneme.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (index1Params3.isWired() && !index1Params3.isMyClientConnected()) {
                                            denemedeneme.setImageResource(R.drawable.green_node_gw);
                                        } else if (!index1Params3.isWired() && index1Params3.isMyClientConnected()) {
                                            denemedeneme.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            denemedeneme.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        denemedeneme.setImageResource(R.drawable.grey_node);
                                    }
                                    denemedeneme.bringToFront();
                                    relativeContainer.addView(denemedeneme);
                                    denemedeneme.setOnClickListener(this);


                                    //2 right
                                    AccessPointDevice index2Param3 = set.get(2);
                                    TextView textView2Param3 = new TextView(this);
                                    int textView2Paramid3 = generateViewId();
                                    textView2Param3.setId(textView2Paramid3);
                                    textView2Param3.setText(getNumberOfClientsText(retrieveStaCountFromClientMap(index2Param3)));
                                    RelativeLayout.LayoutParams textView2ParamLayout3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    textView2ParamLayout3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    textView2ParamLayout3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                                    textView2Param3.setLayoutParams(textView2ParamLayout3);
                                    textView2Param3.bringToFront();
                                    relativeContainer.addView(textView2Param3);

                                    if (index2Param3.isAlive()) {
                                        textView2Param3.setVisibility(TextView.VISIBLE);
                                    } else {
                                        textView2Param3.setVisibility(TextView.INVISIBLE);
                                    }

                                    TextView denemeRight = new TextView(this);
                                    int denemerightid = generateViewId();
                                    denemeRight.setId(denemerightid);
                                    denemeRight.setText(index2Param3.getName());
                                    RelativeLayout.LayoutParams denemeLayoutRight = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    denemeLayoutRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    denemeLayoutRight.addRule(RelativeLayout.ABOVE, textView2Param3.getId());
                                    denemeRight.setLayoutParams(denemeLayoutRight);
                                    denemeRight.bringToFront();
                                    relativeContainer.addView(denemeRight);

                                    ImageView denemedenemeRight = new ImageView(this);
                                    denemedenemeRight.setId(generateViewId());
                                    denemedenemeRight.setTag(index2Param3);
                                    RelativeLayout.LayoutParams denemedenemerightLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    // This uses the saved id instead of denemeRight.getId(); both
                                    // hold the same value.
                                    denemedenemerightLayout.addRule(RelativeLayout.ABOVE, denemerightid);
                                    denemedenemerightLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    denemedenemeRight.setLayoutParams(denemedenemerightLayout);
                                    if (index2Param3.isAlive()) {
                                        if (index2Param3.isWired() && index2Param3.isMyClientConnected()) {
                                            denemedenemeRight.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (index2Param3.isWired() && !index2Param3.isMyClientConnected()) {
                                            denemedenemeRight.setImageResource(R.drawable.green_node_gw);
                                        } else if (!index2Param3.isWired() && index2Param3.isMyClientConnected()) {
                                            denemedenemeRight.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            denemedenemeRight.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        denemedenemeRight.setImageResource(R.drawable.grey_node);
                                    }
                                    denemedenemeRight.bringToFront();
                                    relativeContainer.addView(denemedenemeRight);
                                    denemedenemeRight.setOnClickListener(this);
                                    break;
                                }
                                // Four nodes: index 0 at the top, 1 centred on the left, 2 centred
                                // on the right, and 3 at the bottom centre.
                                case 4: {
                                    // top
                                    ImageView index0ImageView4 = new ImageView(this);
                                    AccessPointDevice index0View4 = set.get(0);
                                    index0ImageView4.setTag(index0View4);
                                    int index0TopViewId = generateViewId();
                                    index0ImageView4.setId(index0TopViewId);
                                    RelativeLayout.LayoutParams index0TopItem = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    index0TopItem.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    index0TopItem.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                                    index0ImageView4.setLayoutParams(index0TopItem);
                                    if (index0View4.isAlive()) {
                                        if (index0View4.isWired() && index0View4.isMyClientConnected()) {
                                            index0ImageView4.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (index0View4.isWired() && !index0View4.isMyClientConnected()) {
                                            index0ImageView4.setImageResource(R.drawable.green_node_gw);
                                        } else if (!index0View4.isWired() && index0View4.isMyClientConnected()) {
                                            index0ImageView4.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            index0ImageView4.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        index0ImageView4.setImageResource(R.drawable.grey_node);
                                    }
                                    index0ImageView4.bringToFront();
                                    index0ImageView4.setOnClickListener(this);
                                    relativeContainer.addView(index0ImageView4);

                                    TextView index0Text4 = new TextView(this);
                                    index0Text4.setText(index0View4.getName());
                                    index0Text4.setId(generateViewId());
                                    RelativeLayout.LayoutParams index0Text41 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index0Text41.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    index0Text41.addRule(RelativeLayout.BELOW, index0TopViewId);
                                    index0Text4.setLayoutParams(index0Text41);
                                    index0Text4.bringToFront();
                                    relativeContainer.addView(index0Text4);

                                    if (index0View4.isAlive()) {
                                        TextView index0DeviceCount = new TextView(this);
                                        int denemeIntText = retrieveStaCountFromClientMap(index0View4);
                                        index0DeviceCount.setText(getNumberOfClientsText(denemeIntText));
                                        RelativeLayout.LayoutParams index0DeviceCountParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        index0DeviceCountParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                        index0DeviceCountParams.addRule(RelativeLayout.BELOW, index0Text4.getId());
                                        index0DeviceCount.setLayoutParams(index0DeviceCountParams);
                                        index0DeviceCount.bringToFront();
                                        relativeContainer.addView(index0DeviceCount);
                                    }

                                    // left
                                    ImageView imageView2 = new ImageView(this);
                                    AccessPointDevice imageView2Tag = set.get(1);
                                    imageView2.setTag(imageView2Tag);
                                    imageView2.setId(generateViewId());
                                    RelativeLayout.LayoutParams imageView2Params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    // CENTER_VERTICAL places the icon in the vertical middle. The
                                    // name and count below also carry CENTER_VERTICAL together
                                    // with BELOW, so their final position depends on how
                                    // RelativeLayout resolves the two rules.
                                    imageView2Params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                    imageView2Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    imageView2.setLayoutParams(imageView2Params);
                                    if (imageView2Tag.isAlive()) {
                                        if (imageView2Tag.isWired() && imageView2Tag.isMyClientConnected()) {
                                            imageView2.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (imageView2Tag.isWired() && !imageView2Tag.isMyClientConnected()) {
                                            imageView2.setImageResource(R.drawable.green_node_gw);
                                        } else if (!imageView2Tag.isWired() && imageView2Tag.isMyClientConnected()) {
                                            imageView2.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            imageView2.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        imageView2.setImageResource(R.drawable.grey_node);
                                    }
                                    imageView2.bringToFront();
                                    imageView2.setOnClickListener(this);
                                    relativeContainer.addView(imageView2);

                                    TextView imageView2Text = new TextView(this);
                                    imageView2Text.setText(imageView2Tag.getName());
                                    imageView2Text.setId(generateViewId());
                                    RelativeLayout.LayoutParams imageView2TextParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    // This name label has no ALIGN_PARENT_LEFT, unlike the
                                    // right-hand side, which adds ALIGN_PARENT_RIGHT to its
                                    // labels.
                                    imageView2TextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                    imageView2TextParams.addRule(RelativeLayout.BELOW, imageView2.getId());
                                    imageView2Text.setLayoutParams(imageView2TextParams);
                                    imageView2Text.bringToFront();
                                    relativeContainer.addView(imageView2Text);

                                    if (imageView2Tag.isAlive()) {
                                        TextView imageView2Number = new TextView(this);
                                        int imageView2TagIntText = retrieveStaCountFromClientMap(imageView2Tag);
                                        imageView2Number.setText(getNumberOfClientsText(imageView2TagIntText));
                                        RelativeLayout.LayoutParams imageView2TextNumber = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        imageView2TextNumber.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                        imageView2TextNumber.addRule(RelativeLayout.BELOW, imageView2Text.getId());
                                        imageView2Number.setLayoutParams(imageView2TextNumber);
                                        imageView2Number.bringToFront();
                                        relativeContainer.addView(imageView2Number);
                                    }

                                    // right
                                    AccessPointDevice indextTopNodeRight = set.get(2);
                                    ImageView indextTopNodeRightView = new ImageView(this);
                                    indextTopNodeRightView.setId(generateViewId());
                                    indextTopNodeRightView.setTag(indextTopNodeRight);
                                    RelativeLayout.LayoutParams indextTopNodeRightParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    indextTopNodeRightParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                    indextTopNodeRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    indextTopNodeRightView.setLayoutParams(indextTopNodeRightParams);
                                    if (indextTopNodeRight.isAlive()) {
                                        if (indextTopNodeRight.isWired() && indextTopNodeRight.isMyClientConnected()) {
                                            indextTopNodeRightView.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (indextTopNodeRight.isWired() && !indextTopNodeRight.isMyClientConnected()) {
                                            indextTopNodeRightView.setImageResource(R.drawable.green_node_gw);
                                        } else if (!indextTopNodeRight.isWired() && indextTopNodeRight.isMyClientConnected()) {
                                            indextTopNodeRightView.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            indextTopNodeRightView.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        indextTopNodeRightView.setImageResource(R.drawable.grey_node);
                                    }
                                    indextTopNodeRightView.bringToFront();
                                    relativeContainer.addView(indextTopNodeRightView);
                                    indextTopNodeRightView.setOnClickListener(this);

                                    TextView indexTopNodeRightText = new TextView(this);
                                    indexTopNodeRightText.setText(indextTopNodeRight.getName());
                                    indexTopNodeRightText.setId(generateViewId());
                                    RelativeLayout.LayoutParams indexTopNodeRightTextLayout = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    indexTopNodeRightTextLayout.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                    indexTopNodeRightTextLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    indexTopNodeRightTextLayout.addRule(RelativeLayout.BELOW, indextTopNodeRightView.getId());
                                    indexTopNodeRightText.setLayoutParams(indexTopNodeRightTextLayout);
                                    indexTopNodeRightText.bringToFront();
                                    relativeContainer.addView(indexTopNodeRightText);

                                    if (indextTopNodeRight.isAlive()) {
                                        TextView indextTopNodeRightNumber = new TextView(this);
                                        int indextTopNodeRightTextInt = retrieveStaCountFromClientMap(indextTopNodeRight);
                                        indextTopNodeRightNumber.setText(getNumberOfClientsText(indextTopNodeRightTextInt));
                                        RelativeLayout.LayoutParams indextTopNodeRightNumberParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        indextTopNodeRightNumberParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                        indextTopNodeRightNumberParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                        indextTopNodeRightNumberParams.addRule(RelativeLayout.BELOW, indexTopNodeRightText.getId());
                                        indextTopNodeRightNumber.setLayoutParams(indextTopNodeRightNumberParams);
                                        indextTopNodeRightNumber.bringToFront();
                                        relativeContainer.addView(indextTopNodeRightNumber);
                                    }

                                    // bottom
                                    AccessPointDevice index2Params = set.get(3);

                                    TextView index2Text = new TextView(this);
                                    int index2ViewId = generateViewId();
                                    index2Text.setId(index2ViewId);
                                    index2Text.setText(getNumberOfClientsText(retrieveStaCountFromClientMap(index2Params)));
                                    RelativeLayout.LayoutParams index2LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index2LayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    index2LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                                    index2Text.setLayoutParams(index2LayoutParams);
                                    index2Text.bringToFront();
                                    relativeContainer.addView(index2Text);

                                    if (index2Params.isAlive()) {
                                        index2Text.setVisibility(TextView.VISIBLE);
                                    } else {
                                        index2Text.setVisibility(TextView.INVISIBLE);
                                    }


                                    TextView indexBottomNodeText = new TextView(this);
                                    indexBottomNodeText.setId(generateViewId());
                                    indexBottomNodeText.setText(index2Params.getName());
                                    RelativeLayout.LayoutParams indexBottomNodeTextLayout = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    indexBottomNodeTextLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    indexBottomNodeTextLayout.addRule(RelativeLayout.ABOVE, index2Text.getId());
                                    indexBottomNodeText.setLayoutParams(indexBottomNodeTextLayout);
                                    indexBottomNodeText.bringToFront();
                                    relativeContainer.addView(indexBottomNodeText);

                                    ImageView bottomImageView = new ImageView(this);
                                    bottomImageView.setId(generateViewId());
                                    bottomImageView.setTag(index2Params);
                                    RelativeLayout.LayoutParams bottomImageViewLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    bottomImageViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    bottomImageViewLayoutParams.addRule(RelativeLayout.ABOVE, indexBottomNodeText.getId());
                                    bottomImageView.setLayoutParams(bottomImageViewLayoutParams);
                                    if (index2Params.isAlive()) {
                                        if (index2Params.isWired() && index2Params.isMyClientConnected()) {
                                            bottomImageView.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (index2Params.isWired() && !index2Params.isMyClientConnected()) {
                                            bottomImageView.setImageResource(R.drawable.green_node_gw);
                                        } else if (!index2Params.isWired() && index2Params.isMyClientConnected()) {
                                            bottomImageView.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            bottomImageView.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        bottomImageView.setImageResource(R.drawable.grey_node);
                                    }
                                    bottomImageView.bringToFront();
                                    relativeContainer.addView(bottomImageView);
                                    bottomImageView.setOnClickListener(this);
                                    break;
                                }
                                // Five nodes: index 0 at the top, 1 centred on the left, 2 centred
                                // on the right, 3 in the bottom-left corner and 4 in the
                                // bottom-right corner.
                                case 5: {
                                    // 1
                                    ImageView index0ImageView5 = new ImageView(this);
                                    AccessPointDevice index0View5 = set.get(0);
                                    index0ImageView5.setTag(index0View5);
                                    index0ImageView5.setId(generateViewId());
                                    RelativeLayout.LayoutParams index0Params5 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    index0Params5.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    index0Params5.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                                    index0ImageView5.setLayoutParams(index0Params5);
                                    if (index0View5.isAlive()) {
                                        if (index0View5.isWired() && index0View5.isMyClientConnected()) {
                                            index0ImageView5.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (index0View5.isWired() && !index0View5.isMyClientConnected()) {
                                            index0ImageView5.setImageResource(R.drawable.green_node_gw);
                                        } else if (!index0View5.isWired() && index0View5.isMyClientConnected()) {
                                            index0ImageView5.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            index0ImageView5.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        index0ImageView5.setImageResource(R.drawable.grey_node);
                                    }
                                    index0ImageView5.bringToFront();
                                    relativeContainer.addView(index0ImageView5);
                                    index0ImageView5.setOnClickListener(this);

                                    TextView index0TextView5 = new TextView(this);
                                    index0TextView5.setText(index0View5.getName());
                                    int index0TextView5Id = generateViewId();
                                    index0TextView5.setId(index0TextView5Id);
                                    RelativeLayout.LayoutParams index0TextParams15 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index0TextParams15.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    index0TextParams15.addRule(RelativeLayout.BELOW, index0ImageView5.getId());
                                    index0TextView5.setLayoutParams(index0TextParams15);
                                    index0TextView5.bringToFront();
                                    relativeContainer.addView(index0TextView5);

                                    if (index0View5.isAlive()) {
                                        TextView index0Client5 = new TextView(this);
                                        int index0Client5Int = retrieveStaCountFromClientMap(index0View5);
                                        index0Client5.setText(getNumberOfClientsText(index0Client5Int));
                                        RelativeLayout.LayoutParams index0ClientParams5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        index0ClientParams5.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                        index0ClientParams5.addRule(RelativeLayout.BELOW, index0TextView5.getId());
                                        index0Client5.setLayoutParams(index0ClientParams5);
                                        index0Client5.bringToFront();
                                        relativeContainer.addView(index0Client5);
                                    }

                                    //2 left
                                    ImageView index1ImageView5 = new ImageView(this);
                                    AccessPointDevice index1ImageView5Tag = set.get(1);
                                    index1ImageView5.setTag(index1ImageView5Tag);
                                    int indexId15 = generateViewId();
                                    index1ImageView5.setId(indexId15);
                                    RelativeLayout.LayoutParams index1ImageViewParams5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index1ImageViewParams5.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                    index1ImageViewParams5.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                                    index1ImageView5.setLayoutParams(index1ImageViewParams5);
                                    if (index1ImageView5Tag.isAlive()) {
                                        if (index1ImageView5Tag.isWired() && index1ImageView5Tag.isMyClientConnected()) {
                                            index1ImageView5.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (index1ImageView5Tag.isWired() && !index1ImageView5Tag.isMyClientConnected()) {
                                            index1ImageView5.setImageResource(R.drawable.green_node_gw);
                                        } else if (!index1ImageView5Tag.isWired() && index1ImageView5Tag.isMyClientConnected()) {
                                            index1ImageView5.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            index1ImageView5.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        index1ImageView5.setImageResource(R.drawable.grey_node);
                                    }
                                    index1ImageView5.bringToFront();
                                    relativeContainer.addView(index1ImageView5);
                                    index1ImageView5.setOnClickListener(this);

                                    TextView index1ImageViewTextView5 = new TextView(this);
                                    int index1ImageView5TagId = generateViewId();
                                    index1ImageViewTextView5.setId(index1ImageView5TagId);
                                    index1ImageViewTextView5.setText(index1ImageView5Tag.getName());
                                    RelativeLayout.LayoutParams index1ImageViewTextViewParams5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index1ImageViewTextViewParams5.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                    index1ImageViewTextViewParams5.addRule(RelativeLayout.BELOW, index1ImageView5.getId());
                                    index1ImageViewTextView5.setLayoutParams(index1ImageViewTextViewParams5);
                                    index1ImageViewTextView5.bringToFront();
                                    relativeContainer.addView(index1ImageViewTextView5);

                                    if (index1ImageView5Tag.isAlive()) {
                                        TextView index1ImageViewTextView5Number = new TextView(this);
                                        int index1ImageViewTextView5NumberInt = retrieveStaCountFromClientMap(index1ImageView5Tag);
                                        index1ImageViewTextView5Number.setText(getNumberOfClientsText(index1ImageViewTextView5NumberInt));
                                        RelativeLayout.LayoutParams index1ImageViewTextViewParams5Number = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        index1ImageViewTextViewParams5Number.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                        index1ImageViewTextViewParams5Number.addRule(RelativeLayout.BELOW, index1ImageViewTextView5.getId());
                                        index1ImageViewTextView5Number.setLayoutParams(index1ImageViewTextViewParams5Number);
                                        index1ImageViewTextView5Number.bringToFront();
                                        relativeContainer.addView(index1ImageViewTextView5Number);
                                    }

                                    // 3 right
                                    ImageView index2ImageView5 = new ImageView(this);
                                    int index2ImageView5Id = generateViewId();
                                    index2ImageView5.setId(index2ImageView5Id);

                                    AccessPointDevice index2ImageView5Tag = set.get(2);
                                    index2ImageView5.setTag(index2ImageView5Tag);

                                    RelativeLayout.LayoutParams index2ImageView5Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index2ImageView5Params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                    index2ImageView5Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    index2ImageView5.setLayoutParams(index2ImageView5Params);
                                    if (index2ImageView5Tag.isAlive()) {
                                        if (index2ImageView5Tag.isWired() && index2ImageView5Tag.isMyClientConnected()) {
                                            index2ImageView5.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (index2ImageView5Tag.isWired() && !index2ImageView5Tag.isMyClientConnected()) {
                                            index2ImageView5.setImageResource(R.drawable.green_node_gw);
                                        } else if (!index2ImageView5Tag.isWired() && index2ImageView5Tag.isMyClientConnected()) {
                                            index2ImageView5.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            index2ImageView5.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        index2ImageView5.setImageResource(R.drawable.grey_node);
                                    }
                                    index2ImageView5.bringToFront();
                                    relativeContainer.addView(index2ImageView5);
                                    index2ImageView5.setOnClickListener(this);

                                    TextView index2ImageView5TextView = new TextView(this);
                                    int index2ImageView5TextViewId = generateViewId();
                                    index2ImageView5TextView.setId(index2ImageView5TextViewId);
                                    index2ImageView5TextView.setText(index2ImageView5Tag.getName());
                                    RelativeLayout.LayoutParams index2ImageView5TextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index2ImageView5TextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                    index2ImageView5TextParams.addRule(RelativeLayout.BELOW, index2ImageView5.getId());
                                    index2ImageView5TextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    index2ImageView5TextView.setLayoutParams(index2ImageView5TextParams);
                                    index2ImageView5TextView.bringToFront();
                                    relativeContainer.addView(index2ImageView5TextView);

                                    if (index2ImageView5Tag.isAlive()) {
                                        TextView index2ImageView5TextViewNumber = new TextView(this);
                                        int index2ImageView5TextViewNumberInt = retrieveStaCountFromClientMap(index2ImageView5Tag);
                                        index2ImageView5TextViewNumber.setText(getNumberOfClientsText(index2ImageView5TextViewNumberInt));
                                        RelativeLayout.LayoutParams index2ImageView5TextViewParamsNumer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        index2ImageView5TextViewParamsNumer.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                        index2ImageView5TextViewParamsNumer.addRule(RelativeLayout.BELOW, index2ImageView5TextView.getId());
                                        index2ImageView5TextViewParamsNumer.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                        index2ImageView5TextViewNumber.setLayoutParams(index2ImageView5TextViewParamsNumer);
                                        index2ImageView5TextViewNumber.bringToFront();
                                        relativeContainer.addView(index2ImageView5TextViewNumber);
                                    }

                                    // 4 bottom left
                                    AccessPointDevice index3ImageView5 = set.get(3);
                                    TextView index3 = new TextView(this);
                                    int index3TextId = generateViewId();
                                    index3.setId(index3TextId);
                                    int index3Int = retrieveStaCountFromClientMap(index3ImageView5);
                                    index3.setText(getNumberOfClientsText(index3Int));
                                    RelativeLayout.LayoutParams index3Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index3Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                                    index3Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                                    index3.setLayoutParams(index3Params);
                                    index3.bringToFront();
                                    relativeContainer.addView(index3);

                                    if (index3ImageView5.isAlive()) {
                                        index3.setVisibility(TextView.VISIBLE);
                                    } else {
                                        index3.setVisibility(TextView.INVISIBLE);
                                    }

                                    TextView index3TextView = new TextView(this);
                                    int index3TextViewId = generateViewId();
                                    index3TextView.setId(index3TextViewId);
                                    index3TextView.setText(index3ImageView5.getName());
                                    RelativeLayout.LayoutParams index3TextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index3TextViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                                    index3TextViewParams.addRule(RelativeLayout.ABOVE, index3.getId());
                                    index3TextView.setLayoutParams(index3TextViewParams);
                                    index3TextView.bringToFront();
                                    relativeContainer.addView(index3TextView);

                                    ImageView index3ImageView5TextView = new ImageView(this);
                                    int index3ImageView5TextViewId = generateViewId();
                                    index3ImageView5TextView.setId(index3ImageView5TextViewId);
                                    index3ImageView5TextView.setTag(index3ImageView5);
                                    RelativeLayout.LayoutParams index3ImageView5TextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index3ImageView5TextViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                                    index3ImageView5TextViewParams.addRule(RelativeLayout.ABOVE, index3TextView.getId());
                                    index3ImageView5TextView.setLayoutParams(index3ImageView5TextViewParams);
                                    if (index3ImageView5.isAlive()) {
                                        if (index3ImageView5.isWired() && index3ImageView5.isMyClientConnected()) {
                                            index3ImageView5TextView.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (index3ImageView5.isWired() && !index3ImageView5.isMyClientConnected()) {
                                            index3ImageView5TextView.setImageResource(R.drawable.green_node_gw);
                                        } else if (!index3ImageView5.isWired() && index3ImageView5.isMyClientConnected()) {
                                            index3ImageView5TextView.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            index3ImageView5TextView.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        index3ImageView5TextView.setImageResource(R.drawable.grey_node);
                                    }
                                    index3ImageView5TextView.bringToFront();
                                    relativeContainer.addView(index3ImageView5TextView);
                                    index3ImageView5TextView.setOnClickListener(this);

                                    //5 bottom right
                                    AccessPointDevice index4ImageView5 = set.get(4);
                                    TextView indexRightBottomParamsClientTextView = new TextView(this);
                                    indexRightBottomParamsClientTextView.setId(generateViewId());
                                    int indexRightBottomParamsClientTextViewText = retrieveStaCountFromClientMap(index4ImageView5);
                                    indexRightBottomParamsClientTextView.setText(getNumberOfClientsText(indexRightBottomParamsClientTextViewText));
                                    RelativeLayout.LayoutParams indexRightBottomParamsClientTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    indexRightBottomParamsClientTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    indexRightBottomParamsClientTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                                    indexRightBottomParamsClientTextView.setLayoutParams(indexRightBottomParamsClientTextViewParams);
                                    indexRightBottomParamsClientTextView.bringToFront();
                                    relativeContainer.addView(indexRightBottomParamsClientTextView);

                                    if (index4ImageView5.isAlive()) {
                                        indexRightBottomParamsClientTextView.setVisibility(TextView.VISIBLE);
                                    } else {
                                        indexRightBottomParamsClientTextView.setVisibility(TextView.INVISIBLE);
                                    }

                                    TextView indexRightBottomText = new TextView(this);
                                    int indexRightBottomTextId = generateViewId();
                                    indexRightBottomText.setId(indexRightBottomTextId);
                                    indexRightBottomText.setText(index4ImageView5.getName());
                                    RelativeLayout.LayoutParams indexRightBottomTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    indexRightBottomTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    indexRightBottomTextParams.addRule(RelativeLayout.ABOVE, indexRightBottomParamsClientTextView.getId());
                                    indexRightBottomText.setLayoutParams(indexRightBottomTextParams);
                                    indexRightBottomText.bringToFront();
                                    relativeContainer.addView(indexRightBottomText);

                                    ImageView index5ImageView5 = new ImageView(this);
                                    int index5ImageView5Id = generateViewId();
                                    index5ImageView5.setId(index5ImageView5Id);
                                    index5ImageView5.setTag(index4ImageView5);
                                    RelativeLayout.LayoutParams index5ImageView5Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index5ImageView5Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    index5ImageView5Params.addRule(RelativeLayout.ABOVE, indexRightBottomText.getId());
                                    index5ImageView5.setLayoutParams(index5ImageView5Params);
                                    if (index4ImageView5.isAlive()) {
                                        if (index4ImageView5.isWired() && index4ImageView5.isMyClientConnected()) {
                                            index5ImageView5.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (index4ImageView5.isWired() && !index4ImageView5.isMyClientConnected()) {
                                            index5ImageView5.setImageResource(R.drawable.green_node_gw);
                                        } else if (!index4ImageView5.isWired() && index4ImageView5.isMyClientConnected()) {
                                            index5ImageView5.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            index5ImageView5.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        index5ImageView5.setImageResource(R.drawable.grey_node);
                                    }
                                    index5ImageView5.bringToFront();
                                    relativeContainer.addView(index5ImageView5);
                                    index5ImageView5.setOnClickListener(this);
                                    break;
                                }
                                // Six or more nodes: index 0 at the top centre, 1 and 2 below the
                                // top icon on the left and right, 3 at the bottom centre, and 4
                                // and 5 above the bottom icon on the left and right.
                                default: {
                                    ImageView index0ImageView = new ImageView(this);
                                    int topViewId = generateViewId();
                                    AccessPointDevice topViewTag = set.get(0);
                                    index0ImageView.setTag(topViewTag);
                                    index0ImageView.setId(topViewId);
                                    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                                    index0ImageView.setLayoutParams(layoutParams1);
                                    if (topViewTag.isAlive()) {
                                        if (topViewTag.isWired() && topViewTag.isMyClientConnected()) {
                                            index0ImageView.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (topViewTag.isWired() && !topViewTag.isMyClientConnected()) {
                                            index0ImageView.setImageResource(R.drawable.green_node_gw);
                                        } else if (!topViewTag.isWired() && topViewTag.isMyClientConnected()) {
                                            index0ImageView.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            index0ImageView.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        index0ImageView.setImageResource(R.drawable.grey_node);
                                    }
                                    relativeContainer.addView(index0ImageView);
                                    index0ImageView.setOnClickListener(this);


                                    TextView text0 = new TextView(this);
                                    text0.setText(topViewTag.getName());
                                    int topViewTagId = generateViewId();
                                    text0.setId(topViewTagId);
                                    RelativeLayout.LayoutParams text0Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    text0Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    text0Params.addRule(RelativeLayout.BELOW, index0ImageView.getId());
                                    text0.setLayoutParams(text0Params);
                                    text0.bringToFront();
                                    relativeContainer.addView(text0);

                                    if (topViewTag.isAlive()) {
                                        TextView deviceCount0 = new TextView(this);
                                        int deviceCount0int = retrieveStaCountFromClientMap(topViewTag);
                                        deviceCount0.setText(getNumberOfClientsText(deviceCount0int));
                                        RelativeLayout.LayoutParams deviceCount0Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        deviceCount0Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                        deviceCount0Params.addRule(RelativeLayout.BELOW, text0.getId());
                                        deviceCount0.setLayoutParams(deviceCount0Params);
                                        deviceCount0.bringToFront();
                                        relativeContainer.addView(deviceCount0);
                                    }

                                    //1
                                    ImageView index0ImageView6 = new ImageView(this);
                                    int index0ImageViewId6 = generateViewId();
                                    AccessPointDevice index6Tag = set.get(1);
                                    index0ImageView6.setTag(index6Tag);
                                    index0ImageView6.setId(index0ImageViewId6);
                                    RelativeLayout.LayoutParams index0ImageViewParams6 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    // BELOW the top icon's id, which means topViewId has to be set
                                    // on index0ImageView before this view is measured. It is set
                                    // above.
                                    index0ImageViewParams6.addRule(RelativeLayout.BELOW, topViewId);
                                    index0ImageViewParams6.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                                    index0ImageView6.setLayoutParams(index0ImageViewParams6);
                                    if (index6Tag.isAlive()) {
                                        if (index6Tag.isWired() && index6Tag.isMyClientConnected()) {
                                            index0ImageView6.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (index6Tag.isWired() && !index6Tag.isMyClientConnected()) {
                                            index0ImageView6.setImageResource(R.drawable.green_node_gw);
                                        } else if (!index6Tag.isWired() && index6Tag.isMyClientConnected()) {
                                            index0ImageView6.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            index0ImageView6.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        index0ImageView6.setImageResource(R.drawable.grey_node);
                                    }
                                    relativeContainer.addView(index0ImageView6);
                                    index0ImageView6.setOnClickListener(this);

                                    TextView index0TextParams6 = new TextView(this);
                                    index0TextParams6.setText(index6Tag.getName());
                                    int index0TextParamsId = generateViewId();
                                    index0TextParams6.setId(index0TextParamsId);
                                    RelativeLayout.LayoutParams index0TextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index0TextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                    index0TextParams.addRule(RelativeLayout.BELOW, index0ImageViewId6);
                                    index0TextParams6.setLayoutParams(index0TextParams);
                                    index0TextParams6.bringToFront();
                                    relativeContainer.addView(index0TextParams6);

                                    if (index6Tag.isAlive()) {
                                        TextView client6 = new TextView(this);
                                        int connectedClient6 = retrieveStaCountFromClientMap(index6Tag);
                                        client6.setText(getNumberOfClientsText(connectedClient6));
                                        RelativeLayout.LayoutParams clientParam6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        clientParam6.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                        clientParam6.addRule(RelativeLayout.BELOW, index0TextParamsId);
                                        client6.setLayoutParams(clientParam6);
                                        client6.bringToFront();
                                        relativeContainer.addView(client6);
                                    }

                                    //2
                                    ImageView index0ImageView7 = new ImageView(this);
                                    int index0ImageView7Id = generateViewId();
                                    AccessPointDevice index2ImageView7 = set.get(2);
                                    index0ImageView7.setTag(index2ImageView7);
                                    index0ImageView7.setId(index0ImageView7Id);
                                    RelativeLayout.LayoutParams index0ImageParams7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    // The right-hand node hangs below the same anchor as the left-hand one.
                                    index0ImageParams7.addRule(RelativeLayout.BELOW, topViewId);
                                    index0ImageParams7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    index0ImageView7.setLayoutParams(index0ImageParams7);
                                    if (index2ImageView7.isAlive()) {
                                        if (index2ImageView7.isWired() && index2ImageView7.isMyClientConnected()) {
                                            index0ImageView7.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (index2ImageView7.isWired() && !index2ImageView7.isMyClientConnected()) {
                                            index0ImageView7.setImageResource(R.drawable.green_node_gw);
                                        } else if (!index2ImageView7.isWired() && index2ImageView7.isMyClientConnected()) {
                                            index0ImageView7.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            index0ImageView7.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        index0ImageView7.setImageResource(R.drawable.grey_node);
                                    }
                                    relativeContainer.addView(index0ImageView7);
                                    index0ImageView7.setOnClickListener(this);

                                    TextView index0TextParams7 = new TextView(this);
                                    index0TextParams7.setText(index2ImageView7.getName());
                                    int index0TextParams7Id = generateViewId();
                                    index0TextParams7.setId(index0TextParams7Id);
                                    RelativeLayout.LayoutParams index0TextParams7Layou = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index0TextParams7Layou.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                    index0TextParams7Layou.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    index0TextParams7Layou.addRule(RelativeLayout.BELOW, index0ImageView7Id);
                                    index0TextParams7.setLayoutParams(index0TextParams7Layou);
                                    index0TextParams7.bringToFront();
                                    relativeContainer.addView(index0TextParams7);

                                    if (index2ImageView7.isAlive()) {
                                        TextView client7 = new TextView(this);
                                        int client7Int = retrieveStaCountFromClientMap(index2ImageView7);
                                        client7.setText(getNumberOfClientsText(client7Int));
                                        RelativeLayout.LayoutParams clientParam7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        clientParam7.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                        clientParam7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                        clientParam7.addRule(RelativeLayout.BELOW, index0TextParams7Id);
                                        client7.setLayoutParams(clientParam7);
                                        client7.bringToFront();
                                        relativeContainer.addView(client7);
                                    }

                                    //3 bottom
                                    ImageView index0ImageView8 = new ImageView(this);
                                    // The bottom ImageView is created here but only gets its id
                                    // and layout further down. The count and name have to exist
                                    // first because the icon is placed ABOVE the name.
                                    AccessPointDevice index0View8 = set.get(3);
                                    TextView client8 = new TextView(this);
                                    int client8Id = generateViewId();
                                    client8.setId(client8Id);
                                    int client8Int = retrieveStaCountFromClientMap(index0View8);
                                    client8.setText(getNumberOfClientsText(client8Int));
                                    RelativeLayout.LayoutParams clientParam8 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    clientParam8.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    clientParam8.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                                    client8.setLayoutParams(clientParam8);
                                    client8.bringToFront();
                                    relativeContainer.addView(client8);

                                    if (index0View8.isAlive()) {
                                        client8.setVisibility(TextView.VISIBLE);
                                    } else {
                                        client8.setVisibility(TextView.INVISIBLE);
                                    }

                                    TextView index0TextView8 = new TextView(this);
                                    int index0TextView8Id = generateViewId();
                                    index0TextView8.setId(index0TextView8Id);
                                    index0TextView8.setText(index0View8.getName());
                                    RelativeLayout.LayoutParams index0TextView8Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index0TextView8Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    index0TextView8Params.addRule(RelativeLayout.ABOVE, client8Id);
                                    index0TextView8.setLayoutParams(index0TextView8Params);
                                    index0TextView8.bringToFront();
                                    relativeContainer.addView(index0TextView8);

                                    index0ImageView8.setTag(index0View8);
                                    int index0ImageViewId8 = generateViewId();
                                    index0ImageView8.setId(index0ImageViewId8);
                                    RelativeLayout.LayoutParams index0ImageParams8 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index0ImageParams8.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    index0ImageParams8.addRule(RelativeLayout.ABOVE, index0TextView8Id);
                                    index0ImageView8.setLayoutParams(index0ImageParams8);
                                    if (index0View8.isAlive()) {
                                        if (index0View8.isWired() && index0View8.isMyClientConnected()) {
                                            index0ImageView8.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (index0View8.isWired() && !index0View8.isMyClientConnected()) {
                                            index0ImageView8.setImageResource(R.drawable.green_node_gw);
                                        } else if (!index0View8.isWired() && index0View8.isMyClientConnected()) {
                                            index0ImageView8.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            index0ImageView8.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        index0ImageView8.setImageResource(R.drawable.grey_node);
                                    }
                                    relativeContainer.addView(index0ImageView8);
                                    index0ImageView8.setOnClickListener(this);

                                    //4 left
                                    ImageView imageView9 = new ImageView(this);
                                    AccessPointDevice imageView9Tag = set.get(4);
                                    imageView9.setTag(imageView9Tag);
                                    imageView9.setId(generateViewId());
                                    RelativeLayout.LayoutParams imageView9Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    // Anchored ABOVE the bottom icon's id, so that id has to be
                                    // assigned before this line runs. It is set just above.
                                    imageView9Params.addRule(RelativeLayout.ABOVE, index0ImageViewId8);
                                    imageView9Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                                    imageView9.setLayoutParams(imageView9Params);
                                    if (imageView9Tag.isAlive()) {
                                        if (imageView9Tag.isWired() && imageView9Tag.isMyClientConnected()) {
                                            imageView9.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (imageView9Tag.isWired() && !imageView9Tag.isMyClientConnected()) {
                                            imageView9.setImageResource(R.drawable.green_node_gw);
                                        } else if (!imageView9Tag.isWired() && imageView9Tag.isMyClientConnected()) {
                                            imageView9.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            imageView9.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        imageView9.setImageResource(R.drawable.grey_node);
                                    }
                                    imageView9.bringToFront();
                                    relativeContainer.addView(imageView9);
                                    imageView9.setOnClickListener(this);

                                    TextView imageView9TextParams = new TextView(this);
                                    imageView9TextParams.setText(imageView9Tag.getName());
                                    imageView9TextParams.setId(generateViewId());
                                    RelativeLayout.LayoutParams imageView9TextParamsLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    imageView9TextParamsLayout.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                    imageView9TextParamsLayout.addRule(RelativeLayout.BELOW, imageView9.getId());
                                    imageView9TextParams.setLayoutParams(imageView9TextParamsLayout);
                                    imageView9TextParams.bringToFront();
                                    relativeContainer.addView(imageView9TextParams);

                                    if (imageView9Tag.isAlive()) {
                                        TextView imageView9Number = new TextView(this);
                                        int imageView9ClientNumber = retrieveStaCountFromClientMap(imageView9Tag);
                                        imageView9Number.setText(getNumberOfClientsText(imageView9ClientNumber));
                                        RelativeLayout.LayoutParams imageViewGetNumberParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        imageViewGetNumberParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                        imageViewGetNumberParams.addRule(RelativeLayout.BELOW, imageView9TextParams.getId());
                                        imageView9Number.setLayoutParams(imageViewGetNumberParams);
                                        imageView9Number.bringToFront();
                                        relativeContainer.addView(imageView9Number);
                                    }


                                    //5 right
                                    ImageView bottomImageView = new ImageView(this);
                                    final AccessPointDevice bottomImageViewTag = set.get(5);
                                    bottomImageView.setTag(bottomImageViewTag);
                                    int bottomImageViewId = generateViewId();
                                    bottomImageView.setId(bottomImageViewId);
                                    RelativeLayout.LayoutParams bottomImageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    bottomImageViewParams.addRule(RelativeLayout.ABOVE, index0ImageViewId8);
                                    bottomImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    // Adds a top margin of 48 dp on this slot only. dpToPixels
                                    // converts it for the screen density, e.g. 96 px at a density
                                    // of 2.0.
                                    bottomImageViewParams.setMargins(0, Utilities.dpToPixels(this, 48), 0, 0);
                                    bottomImageView.setLayoutParams(bottomImageViewParams);
                                    if (bottomImageViewTag.isAlive()) {
                                        if (bottomImageViewTag.isWired() && bottomImageViewTag.isMyClientConnected()) {
                                            bottomImageView.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (bottomImageViewTag.isWired() && !bottomImageViewTag.isMyClientConnected()) {
                                            bottomImageView.setImageResource(R.drawable.green_node_gw);
                                        } else if (!bottomImageViewTag.isWired() && bottomImageViewTag.isMyClientConnected()) {
                                            bottomImageView.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            bottomImageView.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        bottomImageView.setImageResource(R.drawable.grey_node);
                                    }
                                    relativeContainer.addView(bottomImageView);
                                    bottomImageView.setOnClickListener(this);

                                    TextView bottomImageViewText = new TextView(this);
                                    bottomImageViewText.setText(bottomImageViewTag.getName());
                                    bottomImageViewText.setId(generateViewId());
                                    RelativeLayout.LayoutParams bottomImageViewTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    bottomImageViewTextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                    bottomImageViewTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    bottomImageViewTextParams.addRule(RelativeLayout.BELOW, bottomImageView.getId());
                                    bottomImageViewText.setLayoutParams(bottomImageViewTextParams);
                                    bottomImageViewText.bringToFront();
                                    relativeContainer.addView(bottomImageViewText);


                                    if (bottomImageViewTag.isAlive()) {
                                        TextView bottomImageViewNumber = new TextView(this);
                                        // Declared final but used only in this block.
                                        final int bottomImageViewNumberInt = retrieveStaCountFromClientMap(bottomImageViewTag);
                                        bottomImageViewNumber.setText(getNumberOfClientsText(bottomImageViewNumberInt));
                                        RelativeLayout.LayoutParams bottomImageViewNumberParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        bottomImageViewNumberParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                        bottomImageViewNumberParams.addRule(RelativeLayout.BELOW, bottomImageViewText.getId());
                                        bottomImageViewNumberParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                        bottomImageViewNumber.setLayoutParams(bottomImageViewNumberParams);
                                        bottomImageViewNumber.bringToFront();
                                        relativeContainer.addView(bottomImageViewNumber);
                                    }

                                    break;
                                }
                            }
                        }


                        // lines
                        MapView mapView = new MapView(this);
                        mapView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        FrameLayout.LayoutParams mapViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        mapViewLayoutParams.gravity = Gravity.CENTER;
                        mapView.setLayoutParams(mapViewLayoutParams);
                        container.addView(mapView);
                        // Brings the node layer back above the MapView that was just added, so the
                        // node images stay on top and keep receiving clicks.
                        relativeContainer.bringToFront();
                    }
                }
            }
        }
    }

    /**
     * Starts at 1 because an id of 0 would read as "no anchor" in a RelativeLayout rule.
     */
    private final static AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Hands out view ids from a process-wide counter so that RELATIVE rules such as BELOW and
     * ABOVE can point at views created in code. Example: with the counter at 7, the call returns 7
     * and leaves 8 for the next caller.
     */
    public static int generateViewId() {
        // Retries until the compare-and-set succeeds. Two threads that read the same value cannot
        // both return it, because only one of them moves the counter on.
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            // Ids stay within 1..0x00FFFFFF, so they never reach the range where the top byte is
            // nonzero. After 0x00FFFFFF is returned, the counter goes back to 1, and 0 is never
            // handed out.
            if (newValue > 0x00FFFFFF) newValue = 1; // wrap back to 1
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Counts the clients whose connected node serial matches this node and that were seen within
     * the online window. A null client map gives 0, and any exception during the scan also gives
     * 0, so a failure shows as "(0 ...)" rather than ending the refresh.
     */
    private int retrieveStaCountFromClientMap(AccessPointDevice node) {
        try {
            HashMap<String, Client> clientMap = getModel().getClientMap();
            if (clientMap == null) {
                return 0;
            }
            List<Client> clients = new ArrayList<>();
            for (Client client : clientMap.values()) {
                // Calls equals on the node's serial, so a client with no serial matches no node.
                if (node.getSerialNumber().equals(client.getConnectedNodeSerialNumber()) &&
                        isOnline(client.getLastSeenDate())) {
                    clients.add(client);
                }
            }
            return clients != null ? clients.size() : 0;
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * A client counts as online only when getLeftTime reports between 0 and 14 minutes. A negative
     * value, such as a last-seen date in the future, counts as offline. Example: 14 is online,
     * while 15 and -1 are not.
     */
    private boolean isOnline(Date lastSeenDate) {
        long minutesPast = getModel().getLeftTime(lastSeenDate) / 60;
        return minutesPast < 15 && minutesPast >= 0;
    }

    /**
     * Counts the entries in the list that are StaDevice instances. A null list gives 0.
     */
    private int retrieveStaDeviceCount(List<? extends Device> deviceList) {
        int result = 0;
        if (deviceList != null) {
            for (Device device : deviceList) {
                if (device instanceof StaDevice) {
                    result++;
                }
            }
        }
        return result;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_new_node, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Logs the analytics event before starting the add-node flow. Any other item goes to the
        // base class.
        if (id == R.id.addNewNode) {
            GoogleAnalyticsHelper.sendEvent(getBaseActivity(), getClass().getCanonicalName(), GoogleAnalyticsHelper.Events.ADD_MIVINO_UNIT_CLICKED, "");
            onAction(getModel().actionModel.getAdditionalNodeSetupAction());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
