/*
 * Draws the model's access points as a map of tappable node icons, each with a name label and a
 * connected-client label. onResume redraws at once, then subscribes to DeviceListChangedEvent on
 * the main thread so that each event redraws again; onPause disposes that subscription. refreshUi
 * clears relativeContainer and removes the previous MapView from container. It then orders a
 * shallow copy of the model's access point map through getOrderedSetByGatewayAp and picks a fixed
 * placement by list size, before adding a fresh MapView behind the nodes. Tapping an icon runs
 * that node's detail action, and the options menu starts the add-node setup action.
 */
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

/**
 * The screen is its own click listener for every node icon and its own touch listener for the
 * zoomable layout. Generic BaseActivity parameter is the class itself, so base helpers such as
 * getModel and onAction act on this screen.
 */
public class NetworkMapActivity extends BaseActivity<NetworkMapActivity> implements View.OnTouchListener  {
    /**
     * Looked up by the id hello; onTouch calls its init(this) on every touch event it receives.
     */
    private ZoomableRelativeLayout zoomableLayout;
    /**
     * FrameLayout that gets one full-size MapView appended per refresh; refreshUi removes the
     * previous one before adding the next.
     */
    private FrameLayout container;
    /**
     * RelativeLayout that holds every node icon and label; refreshUi empties it and rebuilds its
     * children from scratch on each call.
     */
    private RelativeLayout relativeContainer;
    /**
     * Measured width of relativeContainer, written by the global layout listener; it stays 0 until
     * the first layout pass has run.
     */
    private float width = 0.0f;
    /**
     * Measured height of relativeContainer, set alongside width and likewise 0 until the first
     * layout pass.
     */
    private float height = 0.0f;
    /**
     * Event bus subscription created in onResume and disposed in onPause, so it exists only while
     * the screen is resumed.
     */
    private Disposable subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class must run first so that whatever getModel and onAction rely on is in place
        // before views are wired.
        super.onCreate(savedInstanceState);
        // Views are looked up only after the layout is inflated; findViewById before
        // setContentView would give null for all three.
        setContentView(R.layout.activity_network_map);
        zoomableLayout = findViewById(R.id.hello);
        container = findViewById(R.id.container);
        relativeContainer = findViewById(R.id.relativeContainer);

        // Measured sizes are 0 until a layout pass completes, so the size is read from a global
        // layout callback instead of directly in onCreate.
        container.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Reads relativeContainer, not the container the listener was registered
                        // on, so width and height describe the area that holds the nodes.
                        width = relativeContainer.getMeasuredWidth();
                        height = relativeContainer.getMeasuredHeight();
                        // removeOnGlobalLayoutListener exists from API 16; on older releases the
                        // listener stays registered and width and height are rewritten after every
                        // layout pass.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            relativeContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                }
        );
        // Routes touches on the zoomable layout to onTouch below.
        zoomableLayout.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Runs on every touch event, including each move, so init(this) is called many times
        // during a single gesture.
        zoomableLayout.init(this);
        // Returning false leaves the event unconsumed, so the zoomable layout's own touch handling
        // still receives it after init.
        return false;
    }

    @Override
    protected void onResume() {
        // Base resume logic runs before the redraw so the model is ready when refreshUi reads it.
        super.onResume();
        // Redrawing before subscribing shows the current state straight away, even if no change
        // event ever arrives while resumed.
        refreshUi();
        // Device list changed event subscription
        subscription = getModel().getBus().register(DeviceListChangedEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DeviceListChangedEvent>() {
                    @Override
                    public void accept(DeviceListChangedEvent event) throws Exception {
                        // observeOn(mainThread) puts this call on the UI thread, which refreshUi
                        // needs because it adds and removes views; each event rebuilds the whole
                        // map.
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
        // The base class sees every click first; the node handling below adds to it rather than
        // replacing it.
        super.onClick(v);

        // Every ImageView that refreshUi creates carries its AccessPointDevice as the tag and this
        // activity as listener, which is what lets the cast below hold.
        if (v instanceof ImageView) {
            // Node
            AccessPointDevice selectedNode = (AccessPointDevice) v.getTag();

            // Asks the action model for the detail action of the tapped node and hands it to the
            // base class to run.
            onAction(getModel().actionModel.getNodeDetailActivityAction(selectedNode));
        }
    }


    /**
     * Looks up the platform's status_bar_height dimension by name and returns it in pixels.
     * getIdentifier returns 0 when the name is not found, in which case the method returns 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        // The package "android" makes the lookup search the framework resources, not this app's
        // own resources.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            // getDimensionPixelSize converts the dimension to whole pixels for the current screen
            // density.
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    @Override
    protected void onPause() {
        // Base pause logic runs first; the dispose below stops refreshUi from being called while
        // the screen is not in front.
        super.onPause();
        // Guards the case where no subscription was made; onResume assigns a new one on each
        // resume, so each pause disposes the one from the matching resume.
        if (subscription != null) {
            subscription.dispose();
        }
    }

    /**
     * Formats a count as "(num text)", choosing one of three string resources by count. For num 0
     * it uses connected_device0, for 1 connected_device_single, for 3 connected_device, giving "(3
     * " plus that string plus ")". A negative num keeps the single form.
     */
    private String getNumberOfClientsText(int num) {

        String clientText = getString(R.string.connected_device_single);

        // Zero is tested before the plural test, so it gets its own wording instead of the plural
        // one.
        if (num == 0) {
            clientText = getString(R.string.connected_device0);
        } else if (num > 1) {
            clientText = getString(R.string.connected_device);
        }
        // The number is written with plain concatenation, not locale formatting, so digits are not
        // localised.
        return "(" + num + " " + clientText + ")";
    }

    /**
     * Rebuilds the whole map on the UI thread: it clears the node views, removes the old MapView,
     * copies and orders the access points, adds icons and labels by one of six fixed placements
     * chosen by list size, and finally adds a new MapView and raises the node layer above it.
     * Called from onResume and from each DeviceListChangedEvent.
     */
    private void refreshUi() {
        getStatusBarHeight();

        // Drawing nodes
        relativeContainer.removeAllViews();
        // Requests a redraw so the emptied container does not keep showing the previous nodes
        // until the new ones are laid out.
        relativeContainer.invalidate();

        // The scan runs only when container holds more than one child; it removes the MapView that
        // the previous refresh appended so that lines are not stacked.
        if (container.getChildCount() > 1) {
            for (int i = 0; i < container.getChildCount(); i++) {
                // Only MapView children are removed; other children of container, such as the node
                // layer, are left in place.
                if (container.getChildAt(i) instanceof MapView) {
                    container.removeViewAt(i);
                    container.invalidate();
                }
            }
        }

        // HashMap.clone is a shallow copy: the map structure is new but the AccessPointDevice
        // values are shared with the model, so later inserts or removals in the model's map do not
        // change this iteration.
        HashMap<String, AccessPointDevice> map = (HashMap<String, AccessPointDevice>) getModel().getApMap().clone();
        synchronized (map) {
            if (map != null) {
                Collection<AccessPointDevice> values = map.values();
                if (values != null) {

                    // The order of this list decides placement: index 0 is drawn at the top centre
                    // and later indices fill the other slots of each case.
                    List<AccessPointDevice> set = getModel().getOrderedSetByGatewayAp(values);
                    synchronized (set) {
                        // An empty list draws no nodes, but the code after the switch still adds a
                        // fresh MapView.
                        if (set != null && set.size() > 0) {

                            // Size picks the placement. For example, three entries use case 3
                            // (top, bottom-left, bottom-right); six or more entries fall to
                            // default, which draws indices 0 to 5.
                            switch (set.size()) {
                                case 1: {
                                    // Single node
                                    ImageView singleNodeImageView = new ImageView(this);
                                    final AccessPointDevice singleNode = set.get(0);
                                    // The tag is what onClick casts back to AccessPointDevice, so
                                    // every node icon must carry its device here.
                                    singleNodeImageView.setTag(singleNode);
                                    // Labels below anchor to this id, so it must be set before any
                                    // rule refers to it.
                                    singleNodeImageView.setId(generateViewId());
                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    // With one node the icon sits in the centre of the container
                                    // and its labels hang beneath it.
                                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    singleNodeImageView.setLayoutParams(layoutParams);
                                    // Icon choice: a node that is not alive shows grey_node
                                    // whatever its other flags. An alive node picks by wired and
                                    // my-client flags, for example wired with my client not
                                    // connected gives green_node_gw; neither flag gives
                                    // green_node. The same four-way choice repeats for each node
                                    // in every case.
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

                                    // Added after its layout params and image are set, so the
                                    // first layout uses the final rules.
                                    relativeContainer.addView(singleNodeImageView);
                                    // Clicks on this icon go to onClick, which opens the detail
                                    // action for the tagged node.
                                    singleNodeImageView.setOnClickListener(this);

                                    // Node name label; it keeps the id that the client count label
                                    // below anchors on.
                                    TextView index0TextView = new TextView(this);
                                    index0TextView.setText(singleNode.getName());
                                    index0TextView.setId(generateViewId());
                                    RelativeLayout.LayoutParams index0TextViewParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    index0TextViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    // BELOW resolves by id at layout time, so the icon's id must
                                    // already be set, which happened above.
                                    index0TextViewParams.addRule(RelativeLayout.BELOW, singleNodeImageView.getId());
                                    index0TextView.setLayoutParams(index0TextViewParams);
                                    index0TextView.bringToFront();
                                    relativeContainer.addView(index0TextView);

                                    // A node that is not alive shows no client count; nothing else
                                    // anchors on this label, so leaving it out shifts no other
                                    // view.
                                    if (singleNode.isAlive()) {
                                        TextView textConnectedClients = new TextView(this);
                                        // Counts clients in the model's client map that name this
                                        // node's serial and were seen recently; errors count as 0.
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
                                // Two nodes: index 0 hangs down from the top edge, index 1 is
                                // stacked up from the bottom edge.
                                case 2: {
                                    // 0 top
                                    AccessPointDevice index0 = set.get(0);
                                    ImageView index0ImageView = new ImageView(this);
                                    final int index0ImageViewId = generateViewId();
                                    index0ImageView.setId(index0ImageViewId);
                                    index0ImageView.setTag(index0);
                                    RelativeLayout.LayoutParams layoutParams0 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    layoutParams0.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    // Icon sits at the top centre; its name and count labels
                                    // follow below it.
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
                                    // Listener set before adding; the order does not change which
                                    // clicks reach onClick.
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

                                    // As with the single node, the count label for the top node is
                                    // added only when the node is alive.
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
                                    // The bottom node is built from the bottom up: count label at
                                    // the parent's bottom, name above it, icon above the name, so
                                    // each ABOVE rule has its anchor id already set.
                                    TextView textConnectedClients1 = new TextView(this);
                                    int textViewId = generateViewId();
                                    // This id is the anchor for the name label's ABOVE rule
                                    // further down.
                                    textConnectedClients1.setId(textViewId);
                                    int numberOfClients1 = retrieveStaCountFromClientMap(index1);

                                    textConnectedClients1.setText(getNumberOfClientsText(numberOfClients1));
                                    RelativeLayout.LayoutParams paramsConnectedClients1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    paramsConnectedClients1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    // Pinning the count to the parent's bottom edge fixes the base
                                    // of the whole bottom stack.
                                    paramsConnectedClients1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                                    textConnectedClients1.setLayoutParams(paramsConnectedClients1);
                                    textConnectedClients1.bringToFront();
                                    relativeContainer.addView(textConnectedClients1);


                                    // Unlike the top node, this count is always added and only
                                    // hidden: INVISIBLE keeps its size in layout, so the name and
                                    // icon stacked above it stay at the same height whether or not
                                    // the node is alive.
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
                                    // Places the name directly above the count label, using the id
                                    // set on it earlier.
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
                                    // The icon sits above the name, completing the bottom-up
                                    // stack.
                                    params1Imageview.addRule(RelativeLayout.ABOVE, textView1.getId());
                                    imageView1.setLayoutParams(params1Imageview);

                                    // Same four-way icon choice as the top node, based on index
                                    // 1's alive, wired and my-client flags.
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
                                    // Tag was set above, so a tap on the bottom icon opens the
                                    // detail action for index 1.
                                    imageView1.setOnClickListener(this);


                                    break;
                                }
                                // Three nodes: index 0 at the top centre, index 1 stacked up from
                                // the bottom-left corner, index 2 from the bottom-right corner.
                                case 3: {
                                    // 0 top
                                    ImageView index0ImageView3 = new ImageView(this);
                                    AccessPointDevice node0 = set.get(0);
                                    index0ImageView3.setTag(node0);
                                    int index0ImageView3Id = generateViewId();
                                    index0ImageView3.setId(index0ImageView3Id);
                                    RelativeLayout.LayoutParams index0Params3 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    index0Params3.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    // Top-centre placement, as in the two-node case.
                                    index0Params3.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                                    index0ImageView3.setLayoutParams(index0Params3);
                                    if (node0.isAlive()) {
                                        if (node0.isWired() && node0.isMyClientConnected()) {
                                            index0ImageView3.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (node0.isWired() && !node0.isMyClientConnected()) {
                                            index0ImageView3.setImageResource(R.drawable.green_node_gw);
                                        } else if (!node0.isWired() && node0.isMyClientConnected()) {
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


                                    TextView index0TextView3 = new TextView(this);
                                    index0TextView3.setText(node0.getName());
                                    index0TextView3.setId(generateViewId());
                                    RelativeLayout.LayoutParams index0TextParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index0TextParams3.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    // Anchors on the id saved in a local when the icon was given
                                    // its id; it is the same value getId would return.
                                    index0TextParams3.addRule(RelativeLayout.BELOW, index0ImageView3Id);
                                    index0TextView3.setLayoutParams(index0TextParams3);
                                    index0TextView3.bringToFront();
                                    relativeContainer.addView(index0TextView3);

                                    // Top node count is added only when alive; no other view
                                    // depends on it.
                                    if (node0.isAlive()) {
                                        TextView tv0 = new TextView(this);
                                        int numberTemp = retrieveStaCountFromClientMap(node0);
                                        tv0.setText(getNumberOfClientsText(numberTemp));
                                        RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        param3.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                        param3.addRule(RelativeLayout.BELOW, index0TextView3.getId());
                                        tv0.setLayoutParams(param3);
                                        tv0.bringToFront();
                                        relativeContainer.addView(tv0);
                                    }

                                    // 1 bottom
                                    AccessPointDevice node1 = set.get(1);
                                    // Bottom-left stack starts with the count label, whose id the
                                    // name label anchors on.
                                    TextView index1ClientsText3 = new TextView(this);
                                    int index1ClientsText3Id = generateViewId();
                                    int numberOfClients3 = retrieveStaCountFromClientMap(node1);
                                    List<? extends Device> deviceList3 = node1.getDeviceList();
                                    retrieveStaDeviceCount(deviceList3);

                                    index1ClientsText3.setId(index1ClientsText3Id);
                                    index1ClientsText3.setText(getNumberOfClientsText(numberOfClients3));
                                    RelativeLayout.LayoutParams index1ClientsParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    // ALIGN_PARENT_LEFT with ALIGN_PARENT_BOTTOM puts the count in
                                    // the bottom-left corner.
                                    index1ClientsParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    index1ClientsParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                                    index1ClientsText3.setLayoutParams(index1ClientsParams3);
                                    index1ClientsText3.bringToFront();
                                    relativeContainer.addView(index1ClientsText3);

                                    // Hidden rather than left out, so the name and icon above keep
                                    // their positions when the node is not alive.
                                    if (node1.isAlive()) {
                                        index1ClientsText3.setVisibility(TextView.VISIBLE);
                                    } else {
                                        index1ClientsText3.setVisibility(TextView.INVISIBLE);
                                    }

                                    TextView index1TextView3 = new TextView(this);
                                    int index1TextView3Id = generateViewId();
                                    index1TextView3.setId(index1TextView3Id);
                                    index1TextView3.setText(node1.getName());
                                    RelativeLayout.LayoutParams index1TextParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index1TextParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    // Name goes above the count label and stays on the left edge.
                                    index1TextParams3.addRule(RelativeLayout.ABOVE, index1ClientsText3.getId());
                                    index1TextView3.setLayoutParams(index1TextParams3);
                                    index1TextView3.bringToFront();
                                    relativeContainer.addView(index1TextView3);

                                    ImageView index1ImageView3 = new ImageView(this);
                                    index1ImageView3.setId(generateViewId());
                                    index1ImageView3.setTag(node1);
                                    RelativeLayout.LayoutParams index1ImageParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index1ImageParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    // Icon sits above the name, closing the left stack.
                                    index1ImageParams3.addRule(RelativeLayout.ABOVE, index1TextView3.getId());
                                    index1ImageView3.setLayoutParams(index1ImageParams3);

                                    if (node1.isAlive()) {
                                        if (node1.isWired() && node1.isMyClientConnected()) {
                                            index1ImageView3.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (node1.isWired() && !node1.isMyClientConnected()) {
                                            index1ImageView3.setImageResource(R.drawable.green_node_gw);
                                        } else if (!node1.isWired() && node1.isMyClientConnected()) {
                                            index1ImageView3.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            index1ImageView3.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        index1ImageView3.setImageResource(R.drawable.grey_node);
                                    }
                                    index1ImageView3.bringToFront();
                                    relativeContainer.addView(index1ImageView3);
                                    // Taps on the bottom-left icon open index 1's detail action
                                    // through its tag.
                                    index1ImageView3.setOnClickListener(this);


                                    //2 right
                                    AccessPointDevice node2 = set.get(2);
                                    // Bottom-right stack mirrors the left one, starting from its
                                    // count label.
                                    TextView index2ClientsText3 = new TextView(this);
                                    int index2ClientsText3Id = generateViewId();
                                    index2ClientsText3.setId(index2ClientsText3Id);
                                    // The count is computed and formatted in one call; the label's
                                    // id is already set for the name to anchor on.
                                    index2ClientsText3.setText(getNumberOfClientsText(retrieveStaCountFromClientMap(node2)));
                                    RelativeLayout.LayoutParams index2ClientsParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    // ALIGN_PARENT_RIGHT with ALIGN_PARENT_BOTTOM puts this count
                                    // in the bottom-right corner.
                                    index2ClientsParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    index2ClientsParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                                    index2ClientsText3.setLayoutParams(index2ClientsParams3);
                                    index2ClientsText3.bringToFront();
                                    relativeContainer.addView(index2ClientsText3);

                                    // Kept in layout but hidden when not alive, for the same
                                    // reason as the left stack.
                                    if (node2.isAlive()) {
                                        index2ClientsText3.setVisibility(TextView.VISIBLE);
                                    } else {
                                        index2ClientsText3.setVisibility(TextView.INVISIBLE);
                                    }

                                    TextView index2TextView3 = new TextView(this);
                                    int index2TextView3Id = generateViewId();
                                    index2TextView3.setId(index2TextView3Id);
                                    index2TextView3.setText(node2.getName());
                                    RelativeLayout.LayoutParams index2TextParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index2TextParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                    // Name sits above the right count label, on the right edge.
                                    index2TextParams3.addRule(RelativeLayout.ABOVE, index2ClientsText3.getId());
                                    index2TextView3.setLayoutParams(index2TextParams3);
                                    index2TextView3.bringToFront();
                                    relativeContainer.addView(index2TextView3);

                                    ImageView index2ImageView3 = new ImageView(this);
                                    index2ImageView3.setId(generateViewId());
                                    index2ImageView3.setTag(node2);
                                    RelativeLayout.LayoutParams index2ImageParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    // This uses the saved id instead of index2TextView3.getId(); both
                                    // hold the same value.
                                    index2ImageParams3.addRule(RelativeLayout.ABOVE, index2TextView3Id);
                                    // Keeps the icon on the right edge so it lines up over its
                                    // name label.
                                    index2ImageParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    index2ImageView3.setLayoutParams(index2ImageParams3);
                                    if (node2.isAlive()) {
                                        if (node2.isWired() && node2.isMyClientConnected()) {
                                            index2ImageView3.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (node2.isWired() && !node2.isMyClientConnected()) {
                                            index2ImageView3.setImageResource(R.drawable.green_node_gw);
                                        } else if (!node2.isWired() && node2.isMyClientConnected()) {
                                            index2ImageView3.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            index2ImageView3.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        index2ImageView3.setImageResource(R.drawable.grey_node);
                                    }
                                    index2ImageView3.bringToFront();
                                    relativeContainer.addView(index2ImageView3);
                                    // Taps on the bottom-right icon open index 2's detail action.
                                    index2ImageView3.setOnClickListener(this);
                                    break;
                                }
                                // Four nodes: index 0 at the top centre, index 1 at the left
                                // middle, index 2 at the right middle, index 3 stacked up from the
                                // bottom centre.
                                case 4: {
                                    // top
                                    ImageView index0ImageView4 = new ImageView(this);
                                    AccessPointDevice node0 = set.get(0);
                                    index0ImageView4.setTag(node0);
                                    int index0TopViewId = generateViewId();
                                    index0ImageView4.setId(index0TopViewId);
                                    RelativeLayout.LayoutParams index0TopItem = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    index0TopItem.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    // Top-centre icon; its name and count hang down below it.
                                    index0TopItem.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                                    index0ImageView4.setLayoutParams(index0TopItem);
                                    if (node0.isAlive()) {
                                        if (node0.isWired() && node0.isMyClientConnected()) {
                                            index0ImageView4.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (node0.isWired() && !node0.isMyClientConnected()) {
                                            index0ImageView4.setImageResource(R.drawable.green_node_gw);
                                        } else if (!node0.isWired() && node0.isMyClientConnected()) {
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
                                    index0Text4.setText(node0.getName());
                                    index0Text4.setId(generateViewId());
                                    RelativeLayout.LayoutParams index0TextParams4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index0TextParams4.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    // Uses the id held in a local since the icon was given it;
                                    // same value as getId.
                                    index0TextParams4.addRule(RelativeLayout.BELOW, index0TopViewId);
                                    index0Text4.setLayoutParams(index0TextParams4);
                                    index0Text4.bringToFront();
                                    relativeContainer.addView(index0Text4);

                                    // The top node's count label exists only when the node is
                                    // alive.
                                    if (node0.isAlive()) {
                                        TextView index0DeviceCount = new TextView(this);
                                        int index0ClientCount4 = retrieveStaCountFromClientMap(node0);
                                        index0DeviceCount.setText(getNumberOfClientsText(index0ClientCount4));
                                        RelativeLayout.LayoutParams index0DeviceCountParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        index0DeviceCountParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                        index0DeviceCountParams.addRule(RelativeLayout.BELOW, index0Text4.getId());
                                        index0DeviceCount.setLayoutParams(index0DeviceCountParams);
                                        index0DeviceCount.bringToFront();
                                        relativeContainer.addView(index0DeviceCount);
                                    }

                                    // left
                                    ImageView imageView2 = new ImageView(this);
                                    AccessPointDevice node1 = set.get(1);
                                    imageView2.setTag(node1);
                                    imageView2.setId(generateViewId());
                                    RelativeLayout.LayoutParams imageView2Params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    // CENTER_VERTICAL with ALIGN_PARENT_LEFT puts this icon at the
                                    // middle of the left edge.
                                    imageView2Params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                    imageView2Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                    imageView2.setLayoutParams(imageView2Params);
                                    if (node1.isAlive()) {
                                        if (node1.isWired() && node1.isMyClientConnected()) {
                                            imageView2.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (node1.isWired() && !node1.isMyClientConnected()) {
                                            imageView2.setImageResource(R.drawable.green_node_gw);
                                        } else if (!node1.isWired() && node1.isMyClientConnected()) {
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
                                    imageView2Text.setText(node1.getName());
                                    imageView2Text.setId(generateViewId());
                                    RelativeLayout.LayoutParams imageView2TextParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    imageView2TextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                    // Name label is ruled both BELOW the left icon and
                                    // CENTER_VERTICAL; no horizontal rule is given, so it starts
                                    // at the left edge.
                                    imageView2TextParams.addRule(RelativeLayout.BELOW, imageView2.getId());
                                    imageView2Text.setLayoutParams(imageView2TextParams);
                                    imageView2Text.bringToFront();
                                    relativeContainer.addView(imageView2Text);

                                    // Count label for the left node is added only when alive and
                                    // is ruled below its name.
                                    if (node1.isAlive()) {
                                        TextView imageView2Number = new TextView(this);
                                        int imageView2TagIntText = retrieveStaCountFromClientMap(node1);
                                        imageView2Number.setText(getNumberOfClientsText(imageView2TagIntText));
                                        RelativeLayout.LayoutParams imageView2TextNumber = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        imageView2TextNumber.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                        imageView2TextNumber.addRule(RelativeLayout.BELOW, imageView2Text.getId());
                                        imageView2Number.setLayoutParams(imageView2TextNumber);
                                        imageView2Number.bringToFront();
                                        relativeContainer.addView(imageView2Number);
                                    }

                                    // right
                                    AccessPointDevice node2 = set.get(2);
                                    ImageView indextTopNodeRightView = new ImageView(this);
                                    indextTopNodeRightView.setId(generateViewId());
                                    indextTopNodeRightView.setTag(node2);
                                    RelativeLayout.LayoutParams indextTopNodeRightParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    // CENTER_VERTICAL with ALIGN_PARENT_RIGHT puts this icon at
                                    // the middle of the right edge.
                                    indextTopNodeRightParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                    indextTopNodeRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    indextTopNodeRightView.setLayoutParams(indextTopNodeRightParams);
                                    if (node2.isAlive()) {
                                        if (node2.isWired() && node2.isMyClientConnected()) {
                                            indextTopNodeRightView.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (node2.isWired() && !node2.isMyClientConnected()) {
                                            indextTopNodeRightView.setImageResource(R.drawable.green_node_gw);
                                        } else if (!node2.isWired() && node2.isMyClientConnected()) {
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
                                    indexTopNodeRightText.setText(node2.getName());
                                    indexTopNodeRightText.setId(generateViewId());
                                    RelativeLayout.LayoutParams indexTopNodeRightTextLayout = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    indexTopNodeRightTextLayout.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                    indexTopNodeRightTextLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    // Name label keeps to the right edge and is ruled below the
                                    // right icon.
                                    indexTopNodeRightTextLayout.addRule(RelativeLayout.BELOW, indextTopNodeRightView.getId());
                                    indexTopNodeRightText.setLayoutParams(indexTopNodeRightTextLayout);
                                    indexTopNodeRightText.bringToFront();
                                    relativeContainer.addView(indexTopNodeRightText);

                                    // Right node count label exists only when alive; it keeps to
                                    // the right edge under the name.
                                    if (node2.isAlive()) {
                                        TextView indextTopNodeRightNumber = new TextView(this);
                                        int indextTopNodeRightTextInt = retrieveStaCountFromClientMap(node2);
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
                                    AccessPointDevice node3 = set.get(3);

                                    // Bottom node is stacked upward from its count label, which is
                                    // pinned to the bottom centre.
                                    TextView index2Text = new TextView(this);
                                    int index2ViewId = generateViewId();
                                    index2Text.setId(index2ViewId);
                                    index2Text.setText(getNumberOfClientsText(retrieveStaCountFromClientMap(node3)));
                                    RelativeLayout.LayoutParams index2LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index2LayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    index2LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                                    index2Text.setLayoutParams(index2LayoutParams);
                                    index2Text.bringToFront();
                                    relativeContainer.addView(index2Text);

                                    // Hidden instead of skipped so the name and icon above it keep
                                    // their height.
                                    if (node3.isAlive()) {
                                        index2Text.setVisibility(TextView.VISIBLE);
                                    } else {
                                        index2Text.setVisibility(TextView.INVISIBLE);
                                    }


                                    TextView indexBottomNodeText = new TextView(this);
                                    indexBottomNodeText.setId(generateViewId());
                                    indexBottomNodeText.setText(node3.getName());
                                    RelativeLayout.LayoutParams indexBottomNodeTextLayout = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    indexBottomNodeTextLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    // Name sits directly above the bottom count label.
                                    indexBottomNodeTextLayout.addRule(RelativeLayout.ABOVE, index2Text.getId());
                                    indexBottomNodeText.setLayoutParams(indexBottomNodeTextLayout);
                                    indexBottomNodeText.bringToFront();
                                    relativeContainer.addView(indexBottomNodeText);

                                    ImageView bottomImageView = new ImageView(this);
                                    bottomImageView.setId(generateViewId());
                                    bottomImageView.setTag(node3);
                                    RelativeLayout.LayoutParams bottomImageViewLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    bottomImageViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    // Icon sits above the name, finishing the bottom-centre stack.
                                    bottomImageViewLayoutParams.addRule(RelativeLayout.ABOVE, indexBottomNodeText.getId());
                                    bottomImageView.setLayoutParams(bottomImageViewLayoutParams);
                                    if (node3.isAlive()) {
                                        if (node3.isWired() && node3.isMyClientConnected()) {
                                            bottomImageView.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (node3.isWired() && !node3.isMyClientConnected()) {
                                            bottomImageView.setImageResource(R.drawable.green_node_gw);
                                        } else if (!node3.isWired() && node3.isMyClientConnected()) {
                                            bottomImageView.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            bottomImageView.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        bottomImageView.setImageResource(R.drawable.grey_node);
                                    }
                                    bottomImageView.bringToFront();
                                    relativeContainer.addView(bottomImageView);
                                    // Taps on the bottom icon open index 3's detail action.
                                    bottomImageView.setOnClickListener(this);
                                    break;
                                }
                                // Five nodes: index 0 at the top centre, 1 at the left middle, 2
                                // at the right middle, 3 stacked up from the bottom-left corner
                                // and 4 from the bottom-right corner.
                                case 5: {
                                    // 1
                                    ImageView index0ImageView5 = new ImageView(this);
                                    AccessPointDevice node0 = set.get(0);
                                    index0ImageView5.setTag(node0);
                                    index0ImageView5.setId(generateViewId());
                                    RelativeLayout.LayoutParams index0Params5 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    index0Params5.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    // Top-centre icon, with its name and, when alive, its count
                                    // below.
                                    index0Params5.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                                    index0ImageView5.setLayoutParams(index0Params5);
                                    if (node0.isAlive()) {
                                        if (node0.isWired() && node0.isMyClientConnected()) {
                                            index0ImageView5.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (node0.isWired() && !node0.isMyClientConnected()) {
                                            index0ImageView5.setImageResource(R.drawable.green_node_gw);
                                        } else if (!node0.isWired() && node0.isMyClientConnected()) {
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
                                    index0TextView5.setText(node0.getName());
                                    int index0TextView5Id = generateViewId();
                                    index0TextView5.setId(index0TextView5Id);
                                    RelativeLayout.LayoutParams index0TextParams15 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index0TextParams15.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                    index0TextParams15.addRule(RelativeLayout.BELOW, index0ImageView5.getId());
                                    index0TextView5.setLayoutParams(index0TextParams15);
                                    index0TextView5.bringToFront();
                                    relativeContainer.addView(index0TextView5);

                                    // Top count label only when alive; nothing anchors on it.
                                    if (node0.isAlive()) {
                                        TextView index0Client5 = new TextView(this);
                                        int index0Client5Int = retrieveStaCountFromClientMap(node0);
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
                                    AccessPointDevice node1 = set.get(1);
                                    index1ImageView5.setTag(node1);
                                    int indexId15 = generateViewId();
                                    index1ImageView5.setId(indexId15);
                                    RelativeLayout.LayoutParams index1ImageViewParams5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    // Left-middle icon, as in the four-node case.
                                    index1ImageViewParams5.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                    index1ImageViewParams5.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                                    index1ImageView5.setLayoutParams(index1ImageViewParams5);
                                    if (node1.isAlive()) {
                                        if (node1.isWired() && node1.isMyClientConnected()) {
                                            index1ImageView5.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (node1.isWired() && !node1.isMyClientConnected()) {
                                            index1ImageView5.setImageResource(R.drawable.green_node_gw);
                                        } else if (!node1.isWired() && node1.isMyClientConnected()) {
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
                                    int index1TextView5Id = generateViewId();
                                    index1ImageViewTextView5.setId(index1TextView5Id);
                                    index1ImageViewTextView5.setText(node1.getName());
                                    RelativeLayout.LayoutParams index1ImageViewTextViewParams5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index1ImageViewTextViewParams5.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                    // Name is ruled below the left icon and vertically centred,
                                    // with no horizontal rule.
                                    index1ImageViewTextViewParams5.addRule(RelativeLayout.BELOW, index1ImageView5.getId());
                                    index1ImageViewTextView5.setLayoutParams(index1ImageViewTextViewParams5);
                                    index1ImageViewTextView5.bringToFront();
                                    relativeContainer.addView(index1ImageViewTextView5);

                                    // Left node count is added only when alive, ruled below the
                                    // name.
                                    if (node1.isAlive()) {
                                        TextView index1ImageViewTextView5Number = new TextView(this);
                                        int index1ImageViewTextView5NumberInt = retrieveStaCountFromClientMap(node1);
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

                                    AccessPointDevice node2 = set.get(2);
                                    index2ImageView5.setTag(node2);

                                    RelativeLayout.LayoutParams index2ImageView5Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    // Right-middle icon, mirrored from the left one.
                                    index2ImageView5Params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                    index2ImageView5Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    index2ImageView5.setLayoutParams(index2ImageView5Params);
                                    if (node2.isAlive()) {
                                        if (node2.isWired() && node2.isMyClientConnected()) {
                                            index2ImageView5.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (node2.isWired() && !node2.isMyClientConnected()) {
                                            index2ImageView5.setImageResource(R.drawable.green_node_gw);
                                        } else if (!node2.isWired() && node2.isMyClientConnected()) {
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
                                    index2ImageView5TextView.setText(node2.getName());
                                    RelativeLayout.LayoutParams index2ImageView5TextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index2ImageView5TextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                    index2ImageView5TextParams.addRule(RelativeLayout.BELOW, index2ImageView5.getId());
                                    // Right name label stays on the right edge under its icon.
                                    index2ImageView5TextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    index2ImageView5TextView.setLayoutParams(index2ImageView5TextParams);
                                    index2ImageView5TextView.bringToFront();
                                    relativeContainer.addView(index2ImageView5TextView);

                                    // Right node count is added only when alive, on the right edge
                                    // below the name.
                                    if (node2.isAlive()) {
                                        TextView index2ImageView5TextViewNumber = new TextView(this);
                                        int index2ImageView5TextViewNumberInt = retrieveStaCountFromClientMap(node2);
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
                                    AccessPointDevice node3 = set.get(3);
                                    // Bottom-left stack for index 3 begins with its count label in
                                    // the corner.
                                    TextView index3ClientsText5 = new TextView(this);
                                    int index3TextId = generateViewId();
                                    index3ClientsText5.setId(index3TextId);
                                    int index3Int = retrieveStaCountFromClientMap(node3);
                                    index3ClientsText5.setText(getNumberOfClientsText(index3Int));
                                    RelativeLayout.LayoutParams index3Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index3Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                                    index3Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                                    index3ClientsText5.setLayoutParams(index3Params);
                                    index3ClientsText5.bringToFront();
                                    relativeContainer.addView(index3ClientsText5);

                                    // INVISIBLE keeps the corner label in layout so the name and
                                    // icon above stay put.
                                    if (node3.isAlive()) {
                                        index3ClientsText5.setVisibility(TextView.VISIBLE);
                                    } else {
                                        index3ClientsText5.setVisibility(TextView.INVISIBLE);
                                    }

                                    TextView index3TextView = new TextView(this);
                                    int index3TextViewId = generateViewId();
                                    index3TextView.setId(index3TextViewId);
                                    index3TextView.setText(node3.getName());
                                    RelativeLayout.LayoutParams index3TextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index3TextViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                                    // Name above the bottom-left count label.
                                    index3TextViewParams.addRule(RelativeLayout.ABOVE, index3ClientsText5.getId());
                                    index3TextView.setLayoutParams(index3TextViewParams);
                                    index3TextView.bringToFront();
                                    relativeContainer.addView(index3TextView);

                                    ImageView index3ImageView5 = new ImageView(this);
                                    int index3ImageView5Id = generateViewId();
                                    index3ImageView5.setId(index3ImageView5Id);
                                    index3ImageView5.setTag(node3);
                                    RelativeLayout.LayoutParams index3ImageParams5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index3ImageParams5.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                                    // Icon above the bottom-left name, closing that stack.
                                    index3ImageParams5.addRule(RelativeLayout.ABOVE, index3TextView.getId());
                                    index3ImageView5.setLayoutParams(index3ImageParams5);
                                    if (node3.isAlive()) {
                                        if (node3.isWired() && node3.isMyClientConnected()) {
                                            index3ImageView5.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (node3.isWired() && !node3.isMyClientConnected()) {
                                            index3ImageView5.setImageResource(R.drawable.green_node_gw);
                                        } else if (!node3.isWired() && node3.isMyClientConnected()) {
                                            index3ImageView5.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            index3ImageView5.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        index3ImageView5.setImageResource(R.drawable.grey_node);
                                    }
                                    index3ImageView5.bringToFront();
                                    relativeContainer.addView(index3ImageView5);
                                    index3ImageView5.setOnClickListener(this);

                                    //5 bottom right
                                    AccessPointDevice node4 = set.get(4);
                                    // Bottom-right stack for index 4 begins with its count label;
                                    // the id is set before the name label refers to it.
                                    TextView indexRightBottomParamsClientTextView = new TextView(this);
                                    indexRightBottomParamsClientTextView.setId(generateViewId());
                                    int indexRightBottomParamsClientTextViewText = retrieveStaCountFromClientMap(node4);
                                    indexRightBottomParamsClientTextView.setText(getNumberOfClientsText(indexRightBottomParamsClientTextViewText));
                                    RelativeLayout.LayoutParams indexRightBottomParamsClientTextViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    indexRightBottomParamsClientTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    indexRightBottomParamsClientTextViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                                    indexRightBottomParamsClientTextView.setLayoutParams(indexRightBottomParamsClientTextViewParams);
                                    indexRightBottomParamsClientTextView.bringToFront();
                                    relativeContainer.addView(indexRightBottomParamsClientTextView);

                                    // Hidden rather than removed when index 4 is not alive,
                                    // keeping the stack's height.
                                    if (node4.isAlive()) {
                                        indexRightBottomParamsClientTextView.setVisibility(TextView.VISIBLE);
                                    } else {
                                        indexRightBottomParamsClientTextView.setVisibility(TextView.INVISIBLE);
                                    }

                                    TextView indexRightBottomText = new TextView(this);
                                    int indexRightBottomTextId = generateViewId();
                                    indexRightBottomText.setId(indexRightBottomTextId);
                                    indexRightBottomText.setText(node4.getName());
                                    RelativeLayout.LayoutParams indexRightBottomTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    indexRightBottomTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    // Name above the bottom-right count label, on the right edge.
                                    indexRightBottomTextParams.addRule(RelativeLayout.ABOVE, indexRightBottomParamsClientTextView.getId());
                                    indexRightBottomText.setLayoutParams(indexRightBottomTextParams);
                                    indexRightBottomText.bringToFront();
                                    relativeContainer.addView(indexRightBottomText);

                                    ImageView index4ImageView5 = new ImageView(this);
                                    int index4ImageView5Id = generateViewId();
                                    index4ImageView5.setId(index4ImageView5Id);
                                    index4ImageView5.setTag(node4);
                                    RelativeLayout.LayoutParams index4ImageParams5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index4ImageParams5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    // Icon above the bottom-right name.
                                    index4ImageParams5.addRule(RelativeLayout.ABOVE, indexRightBottomText.getId());
                                    index4ImageView5.setLayoutParams(index4ImageParams5);
                                    if (node4.isAlive()) {
                                        if (node4.isWired() && node4.isMyClientConnected()) {
                                            index4ImageView5.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (node4.isWired() && !node4.isMyClientConnected()) {
                                            index4ImageView5.setImageResource(R.drawable.green_node_gw);
                                        } else if (!node4.isWired() && node4.isMyClientConnected()) {
                                            index4ImageView5.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            index4ImageView5.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        index4ImageView5.setImageResource(R.drawable.grey_node);
                                    }
                                    index4ImageView5.bringToFront();
                                    relativeContainer.addView(index4ImageView5);
                                    // Taps on the bottom-right icon open index 4's detail action.
                                    index4ImageView5.setOnClickListener(this);
                                    break;
                                }
                                // Six or more nodes: index 0 at the top, 1 and 2 below the top
                                // icon on the left and right, 3 stacked up from the bottom centre,
                                // 4 and 5 above index 3's icon on the left and right. Entries past
                                // index 5 get no views.
                                default: {
                                    ImageView index0ImageView = new ImageView(this);
                                    int topViewId = generateViewId();
                                    // Reading index 0 after generating the id has no effect on
                                    // placement; the id is stored in topViewId for the side nodes
                                    // to anchor on.
                                    AccessPointDevice node0 = set.get(0);
                                    index0ImageView.setTag(node0);
                                    index0ImageView.setId(topViewId);
                                    RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    // addRule with a single argument sets the rule to true, the
                                    // same as passing RelativeLayout.TRUE.
                                    layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                                    index0ImageView.setLayoutParams(layoutParams1);
                                    if (node0.isAlive()) {
                                        if (node0.isWired() && node0.isMyClientConnected()) {
                                            index0ImageView.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (node0.isWired() && !node0.isMyClientConnected()) {
                                            index0ImageView.setImageResource(R.drawable.green_node_gw);
                                        } else if (!node0.isWired() && node0.isMyClientConnected()) {
                                            index0ImageView.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            index0ImageView.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        index0ImageView.setImageResource(R.drawable.grey_node);
                                    }
                                    // Unlike most other cases, this icon is added without a
                                    // bringToFront call; z-order then follows add order.
                                    relativeContainer.addView(index0ImageView);
                                    index0ImageView.setOnClickListener(this);


                                    TextView text0 = new TextView(this);
                                    text0.setText(node0.getName());
                                    int topViewTagId = generateViewId();
                                    text0.setId(topViewTagId);
                                    RelativeLayout.LayoutParams text0Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    text0Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    // Name hangs below the top icon, centred.
                                    text0Params.addRule(RelativeLayout.BELOW, index0ImageView.getId());
                                    text0.setLayoutParams(text0Params);
                                    text0.bringToFront();
                                    relativeContainer.addView(text0);

                                    // Top node count label only when alive.
                                    if (node0.isAlive()) {
                                        TextView deviceCount0 = new TextView(this);
                                        int deviceCount0int = retrieveStaCountFromClientMap(node0);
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
                                    AccessPointDevice node1 = set.get(1);
                                    index0ImageView6.setTag(node1);
                                    index0ImageView6.setId(index0ImageViewId6);
                                    RelativeLayout.LayoutParams index0ImageViewParams6 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    // Anchors below the top icon, not on the top labels, so it can
                                    // sit level with the top node's name.
                                    index0ImageViewParams6.addRule(RelativeLayout.BELOW, topViewId);
                                    index0ImageViewParams6.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                                    index0ImageView6.setLayoutParams(index0ImageViewParams6);
                                    if (node1.isAlive()) {
                                        if (node1.isWired() && node1.isMyClientConnected()) {
                                            index0ImageView6.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (node1.isWired() && !node1.isMyClientConnected()) {
                                            index0ImageView6.setImageResource(R.drawable.green_node_gw);
                                        } else if (!node1.isWired() && node1.isMyClientConnected()) {
                                            index0ImageView6.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            index0ImageView6.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        index0ImageView6.setImageResource(R.drawable.grey_node);
                                    }
                                    relativeContainer.addView(index0ImageView6);
                                    index0ImageView6.setOnClickListener(this);

                                    TextView index0TextView6 = new TextView(this);
                                    index0TextView6.setText(node1.getName());
                                    int index0TextView6Id = generateViewId();
                                    index0TextView6.setId(index0TextView6Id);
                                    RelativeLayout.LayoutParams index0TextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index0TextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                    // Name below the left icon, ruled with CENTER_VERTICAL as
                                    // well; no horizontal rule is given.
                                    index0TextParams.addRule(RelativeLayout.BELOW, index0ImageViewId6);
                                    index0TextView6.setLayoutParams(index0TextParams);
                                    index0TextView6.bringToFront();
                                    relativeContainer.addView(index0TextView6);

                                    // Left node count only when alive, ruled below its name by
                                    // saved id.
                                    if (node1.isAlive()) {
                                        TextView client6 = new TextView(this);
                                        int connectedClient6 = retrieveStaCountFromClientMap(node1);
                                        client6.setText(getNumberOfClientsText(connectedClient6));
                                        RelativeLayout.LayoutParams clientParam6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        clientParam6.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                        clientParam6.addRule(RelativeLayout.BELOW, index0TextView6Id);
                                        client6.setLayoutParams(clientParam6);
                                        client6.bringToFront();
                                        relativeContainer.addView(client6);
                                    }

                                    //2
                                    ImageView index0ImageView7 = new ImageView(this);
                                    int index0ImageView7Id = generateViewId();
                                    AccessPointDevice node2 = set.get(2);
                                    index0ImageView7.setTag(node2);
                                    index0ImageView7.setId(index0ImageView7Id);
                                    RelativeLayout.LayoutParams index0ImageParams7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    // The right-hand node hangs below the same anchor as the left-hand one.
                                    index0ImageParams7.addRule(RelativeLayout.BELOW, topViewId);
                                    // Right-edge alignment mirrors the left node below the same
                                    // top anchor.
                                    index0ImageParams7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    index0ImageView7.setLayoutParams(index0ImageParams7);
                                    if (node2.isAlive()) {
                                        if (node2.isWired() && node2.isMyClientConnected()) {
                                            index0ImageView7.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (node2.isWired() && !node2.isMyClientConnected()) {
                                            index0ImageView7.setImageResource(R.drawable.green_node_gw);
                                        } else if (!node2.isWired() && node2.isMyClientConnected()) {
                                            index0ImageView7.setImageResource(R.drawable.green_node_mobile);
                                        } else {
                                            index0ImageView7.setImageResource(R.drawable.green_node);
                                        }
                                    } else {
                                        index0ImageView7.setImageResource(R.drawable.grey_node);
                                    }
                                    relativeContainer.addView(index0ImageView7);
                                    index0ImageView7.setOnClickListener(this);

                                    TextView index0TextView7 = new TextView(this);
                                    index0TextView7.setText(node2.getName());
                                    int index0TextView7Id = generateViewId();
                                    index0TextView7.setId(index0TextView7Id);
                                    RelativeLayout.LayoutParams index0TextParams7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index0TextParams7.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                    index0TextParams7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    // Name below the right icon, kept on the right edge.
                                    index0TextParams7.addRule(RelativeLayout.BELOW, index0ImageView7Id);
                                    index0TextView7.setLayoutParams(index0TextParams7);
                                    index0TextView7.bringToFront();
                                    relativeContainer.addView(index0TextView7);

                                    // Right node count only when alive, on the right edge below
                                    // its name.
                                    if (node2.isAlive()) {
                                        TextView client7 = new TextView(this);
                                        int client7Int = retrieveStaCountFromClientMap(node2);
                                        client7.setText(getNumberOfClientsText(client7Int));
                                        RelativeLayout.LayoutParams clientParam7 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        clientParam7.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                        clientParam7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                        clientParam7.addRule(RelativeLayout.BELOW, index0TextView7Id);
                                        client7.setLayoutParams(clientParam7);
                                        client7.bringToFront();
                                        relativeContainer.addView(client7);
                                    }

                                    //3 bottom
                                    ImageView index0ImageView8 = new ImageView(this);
                                    AccessPointDevice node3 = set.get(3);
                                    TextView client8 = new TextView(this);
                                    int client8Id = generateViewId();
                                    client8.setId(client8Id);
                                    int client8Int = retrieveStaCountFromClientMap(node3);
                                    client8.setText(getNumberOfClientsText(client8Int));
                                    RelativeLayout.LayoutParams clientParam8 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    // Bottom count label is pinned to the bottom centre and starts
                                    // the bottom stack.
                                    clientParam8.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    clientParam8.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                                    client8.setLayoutParams(clientParam8);
                                    client8.bringToFront();
                                    relativeContainer.addView(client8);

                                    // Hidden instead of skipped so the name and icon above keep
                                    // their place.
                                    if (node3.isAlive()) {
                                        client8.setVisibility(TextView.VISIBLE);
                                    } else {
                                        client8.setVisibility(TextView.INVISIBLE);
                                    }

                                    TextView index0TextView8 = new TextView(this);
                                    int index0TextView8Id = generateViewId();
                                    index0TextView8.setId(index0TextView8Id);
                                    index0TextView8.setText(node3.getName());
                                    RelativeLayout.LayoutParams index0TextView8Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index0TextView8Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    // Name above the bottom count label, by saved id.
                                    index0TextView8Params.addRule(RelativeLayout.ABOVE, client8Id);
                                    index0TextView8.setLayoutParams(index0TextView8Params);
                                    index0TextView8.bringToFront();
                                    relativeContainer.addView(index0TextView8);

                                    index0ImageView8.setTag(node3);
                                    int index0ImageViewId8 = generateViewId();
                                    // This id is also the anchor for the two lower side nodes,
                                    // which sit above this icon.
                                    index0ImageView8.setId(index0ImageViewId8);
                                    RelativeLayout.LayoutParams index0ImageParams8 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    index0ImageParams8.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    // Icon above the bottom name, closing the bottom-centre stack.
                                    index0ImageParams8.addRule(RelativeLayout.ABOVE, index0TextView8Id);
                                    index0ImageView8.setLayoutParams(index0ImageParams8);
                                    if (node3.isAlive()) {
                                        if (node3.isWired() && node3.isMyClientConnected()) {
                                            index0ImageView8.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (node3.isWired() && !node3.isMyClientConnected()) {
                                            index0ImageView8.setImageResource(R.drawable.green_node_gw);
                                        } else if (!node3.isWired() && node3.isMyClientConnected()) {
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
                                    AccessPointDevice node4 = set.get(4);
                                    imageView9.setTag(node4);
                                    imageView9.setId(generateViewId());
                                    RelativeLayout.LayoutParams imageView9Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    // Places index 4 above the bottom icon on the left edge; its
                                    // id was set just above, before this rule uses it.
                                    imageView9Params.addRule(RelativeLayout.ABOVE, index0ImageViewId8);
                                    imageView9Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                                    imageView9.setLayoutParams(imageView9Params);
                                    if (node4.isAlive()) {
                                        if (node4.isWired() && node4.isMyClientConnected()) {
                                            imageView9.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (node4.isWired() && !node4.isMyClientConnected()) {
                                            imageView9.setImageResource(R.drawable.green_node_gw);
                                        } else if (!node4.isWired() && node4.isMyClientConnected()) {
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

                                    TextView imageView9Text = new TextView(this);
                                    imageView9Text.setText(node4.getName());
                                    imageView9Text.setId(generateViewId());
                                    RelativeLayout.LayoutParams imageView9TextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    imageView9TextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                    // Name below the lower-left icon, with CENTER_VERTICAL and no
                                    // horizontal rule.
                                    imageView9TextParams.addRule(RelativeLayout.BELOW, imageView9.getId());
                                    imageView9Text.setLayoutParams(imageView9TextParams);
                                    imageView9Text.bringToFront();
                                    relativeContainer.addView(imageView9Text);

                                    // Lower-left node count only when alive.
                                    if (node4.isAlive()) {
                                        TextView imageView9Number = new TextView(this);
                                        int imageView9ClientNumber = retrieveStaCountFromClientMap(node4);
                                        imageView9Number.setText(getNumberOfClientsText(imageView9ClientNumber));
                                        RelativeLayout.LayoutParams imageViewGetNumberParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        imageViewGetNumberParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                        imageViewGetNumberParams.addRule(RelativeLayout.BELOW, imageView9Text.getId());
                                        imageView9Number.setLayoutParams(imageViewGetNumberParams);
                                        imageView9Number.bringToFront();
                                        relativeContainer.addView(imageView9Number);
                                    }


                                    //5 right
                                    ImageView bottomImageView = new ImageView(this);
                                    // Index 5 is the last one drawn; a seventh or later entry in
                                    // the list gets no icon.
                                    final AccessPointDevice node5 = set.get(5);
                                    bottomImageView.setTag(node5);
                                    int bottomImageViewId = generateViewId();
                                    bottomImageView.setId(bottomImageViewId);
                                    RelativeLayout.LayoutParams bottomImageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    // Same ABOVE anchor as the lower-left node, so index 4 and 5
                                    // line up on either side.
                                    bottomImageViewParams.addRule(RelativeLayout.ABOVE, index0ImageViewId8);
                                    bottomImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    // dpToPixels turns 48 dp into pixels for this screen, giving a
                                    // top margin that scales with density.
                                    bottomImageViewParams.setMargins(0, Utilities.dpToPixels(this, 48), 0, 0);
                                    bottomImageView.setLayoutParams(bottomImageViewParams);
                                    if (node5.isAlive()) {
                                        if (node5.isWired() && node5.isMyClientConnected()) {
                                            bottomImageView.setImageResource(R.drawable.green_node_gw_mobile);
                                        } else if (node5.isWired() && !node5.isMyClientConnected()) {
                                            bottomImageView.setImageResource(R.drawable.green_node_gw);
                                        } else if (!node5.isWired() && node5.isMyClientConnected()) {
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
                                    bottomImageViewText.setText(node5.getName());
                                    bottomImageViewText.setId(generateViewId());
                                    RelativeLayout.LayoutParams bottomImageViewTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    // Name below the lower-right icon, kept on the right edge.
                                    bottomImageViewTextParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                    bottomImageViewTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    bottomImageViewTextParams.addRule(RelativeLayout.BELOW, bottomImageView.getId());
                                    bottomImageViewText.setLayoutParams(bottomImageViewTextParams);
                                    bottomImageViewText.bringToFront();
                                    relativeContainer.addView(bottomImageViewText);


                                    // Lower-right node count only when alive, ruled below its name
                                    // on the right edge.
                                    if (node5.isAlive()) {
                                        TextView bottomImageViewNumber = new TextView(this);
                                        final int bottomImageViewNumberInt = retrieveStaCountFromClientMap(node5);
                                        bottomImageViewNumber.setText(getNumberOfClientsText(bottomImageViewNumberInt));
                                        RelativeLayout.LayoutParams bottomImageViewNumberParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        bottomImageViewNumberParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                                        bottomImageViewNumberParams.addRule(RelativeLayout.BELOW, bottomImageViewText.getId());
                                        bottomImageViewNumberParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                        bottomImageViewNumber.setLayoutParams(bottomImageViewNumberParams);
                                        bottomImageViewNumber.bringToFront();
                                        relativeContainer.addView(bottomImageViewNumber);
                                    }

                                    // Ends the six-node placement; the MapView step below runs for
                                    // every list, including an empty one.
                                    break;
                                }
                            }
                        }


                        // lines
                        MapView mapView = new MapView(this);
                        // Transparent background keeps the MapView from covering anything drawn
                        // behind it in the FrameLayout.
                        mapView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        // MATCH_PARENT in both directions makes the MapView cover the whole
                        // container.
                        FrameLayout.LayoutParams mapViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        mapViewLayoutParams.gravity = Gravity.CENTER;
                        mapView.setLayoutParams(mapViewLayoutParams);
                        // Appended last, so in the FrameLayout it draws over earlier children
                        // until the next line reorders them.
                        container.addView(mapView);
                        // Moves the node layer to the end of container's child order, so icons and
                        // labels draw over the freshly added MapView.
                        relativeContainer.bringToFront();
                    }
                }
            }
        }
    }

    /**
     * Shared by every instance of this screen; it starts at 1 and is not reset, so each refresh
     * takes fresh ids.
     */
    private final static AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Hands out a new view id without locking, safe for concurrent callers. It returns the current
     * counter and stores the next value, so the first call returns 1 and the next returns 2.
     */
    public static int generateViewId() {
        for (; ; ) {
            // Reads the value this call will try to claim.
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            // For example, when the counter holds 0x00FFFFFF that value is returned and the
            // counter goes back to 1.
            if (newValue > 0x00FFFFFF) newValue = 1; // wrap back to 1
            // compareAndSet fails if another thread claimed the same value first; the loop then
            // rereads and tries again, so no two calls return the same value before the counter
            // wraps.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Counts the clients in the model's client map that name this node's serial number and pass
     * isOnline. A null map gives 0, and any exception, including a null serial on the node, also
     * gives 0.
     */
    private int retrieveStaCountFromClientMap(AccessPointDevice node) {
        try {
            // Reads the model's live map directly; unlike the access point map in refreshUi, it is
            // not copied.
            HashMap<String, Client> clientMap = getModel().getClientMap();
            // No client map yet means no clients to count.
            if (clientMap == null) {
                return 0;
            }
            // Matching clients are collected into a list and the method returns its size.
            List<Client> clients = new ArrayList<>();
            for (Client client : clientMap.values()) {
                // Calls equals on the node's serial, so a client with no serial matches no node.
                if (node.getSerialNumber().equals(client.getConnectedNodeSerialNumber()) &&
                        isOnline(client.getLastSeenDate())) {
                    clients.add(client);
                }
            }
            // The list was created just above, so the count is its size.
            return clients != null ? clients.size() : 0;
        } catch (Exception ex) {
            // Any failure while reading the map or a client yields 0, so one node's label never
            // stops the whole redraw.
            return 0;
        }
    }

    /**
     * Treats a client as online when getLeftTime, integer-divided by 60, lies from 0 to 14. Java
     * division truncates toward zero, so results from -59 to 899 pass: 899 gives 14 and passes,
     * 900 gives 15 and fails.
     */
    private boolean isOnline(Date lastSeenDate) {
        // getLeftTime comes from the model; the division by 60 is taken on its long result.
        long minutesPast = getModel().getLeftTime(lastSeenDate) / 60;
        // Both bounds are checked, so a value of -60 or lower, which divides to -1 or less, counts
        // as offline.
        return minutesPast < 15 && minutesPast >= 0;
    }

    /**
     * Counts entries of the list that are StaDevice instances. A null list gives 0, and an element
     * that is not a StaDevice, including null, is skipped; for example StaDevice, Device,
     * StaDevice gives 2.
     */
    private int retrieveStaDeviceCount(List<? extends Device> deviceList) {
        int result = 0;
        if (deviceList != null) {
            for (Device device : deviceList) {
                // instanceof is false for null elements, so they add nothing.
                if (device instanceof StaDevice) {
                    result++;
                }
            }
        }
        return result;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_add_new_node into the options menu.
        getMenuInflater().inflate(R.menu.menu_add_new_node, menu);
        // Returning true makes the menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id picks which action runs.
        int id = item.getItemId();

        // Only the add-node item is handled here; other items go to the base class.
        if (id == R.id.addNewNode) {
            // Sends an analytics event tagged with this class's canonical name and an empty label
            // before the setup action starts.
            GoogleAnalyticsHelper.sendEvent(getBaseActivity(), getClass().getCanonicalName(), GoogleAnalyticsHelper.Events.ADD_MIVINO_UNIT_CLICKED, "");
            // Asks the action model for the additional node setup action and runs it through the
            // base class.
            onAction(getModel().actionModel.getAdditionalNodeSetupAction());
            // Returning true marks the item as handled, so the base class does not also process
            // it.
            return true;
        }
        // Items not handled here fall through to the base activity's handling.
        return super.onOptionsItemSelected(item);
    }
}
