package com.mivino.applibrary;

import com.mivino.applibrary.api.events.RootDescUrlFoundEvent;
import com.mivino.applibrary.base.ApiApplication;
import com.mivino.applibrary.base.Model;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Finds the kit's units with an SSDP search for internet gateway devices, sent to
 * Configuration.SSDP_SEARCH_ADDRESS at once and then on a timer. Each unit not yet in the model's
 * root device IPs is added there and posted as a RootDescUrlFoundEvent with its LOCATION.
 */
public class SsdpTracker {
    private static final String SEARCH_TARGET = "urn:schemas-upnp-org:device:InternetGatewayDevice:1";
    private static final Charset ASCII = Charset.forName("US-ASCII");
    /**
     * How long each search listens for answers, in ms.
     */
    private static final int ANSWER_WINDOW = 3000;
    private final Model model;
    private ScheduledExecutorService timer;

    public SsdpTracker(Model model, ApiApplication app) {
        this.model = model;
    }

    /**
     * Searches every UPNP_SEARCH_TIMER_INTERVAL seconds, or every
     * UPNP_SEARCH_TIMER_INTERVAL_EARLY seconds in the fast mode that normalMode false asks for. A
     * search already on a timer is stopped first.
     */
    public synchronized void startTimer(boolean normalMode, boolean continueProcess) {
        stopTimer();
        timer = Executors.newSingleThreadScheduledExecutor();
        timer.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                search();
            }
        }, 0, normalMode ? Configuration.UPNP_SEARCH_TIMER_INTERVAL : Configuration.UPNP_SEARCH_TIMER_INTERVAL_EARLY, TimeUnit.SECONDS);
    }

    public synchronized void stopTimer() {
        if (timer != null) {
            timer.shutdownNow();
            timer = null;
        }
    }

    private void search() {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(ANSWER_WINDOW);
            byte[] request = ("M-SEARCH * HTTP/1.1\r\n"
                    + "HOST: " + Configuration.SSDP_SEARCH_ADDRESS + ":" + Configuration.SSDP_SEARCH_PORT + "\r\n"
                    + "MAN: \"ssdp:discover\"\r\n"
                    + "MX: 2\r\n"
                    + "ST: " + SEARCH_TARGET + "\r\n\r\n").getBytes(ASCII);
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(Configuration.SSDP_SEARCH_ADDRESS), Configuration.SSDP_SEARCH_PORT));
            byte[] buffer = new byte[2048];
            long end = System.currentTimeMillis() + ANSWER_WINDOW;
            while (System.currentTimeMillis() < end && !Thread.currentThread().isInterrupted()) {
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                socket.receive(answer);
                onAnswer(new String(answer.getData(), 0, answer.getLength(), ASCII));
            }
        } catch (SocketTimeoutException e) {
            // no more answers
        } catch (IOException e) {
            ApiApplication.LOGGER.warning("SSDP search failed: " + e.getMessage());
        } finally {
            if (socket != null)
                socket.close();
        }
    }

    private void onAnswer(String answer) throws IOException {
        String location = null;
        for (String line : answer.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("LOCATION"))
                location = line.substring(colon + 1).trim();
        }
        if (location == null || !answer.contains(SEARCH_TARGET))
            return;
        String ip = new URL(location).getHost();
        if (!model.getRootDeviceIpSet().contains(ip)) {
            model.addRootDeviceIp(ip);
            ApiApplication.LOGGER.info("SSDP found " + ip + " at " + location);
            model.getBus().post(new RootDescUrlFoundEvent(ip, location));
        }
    }
}
