/*
 * Stands in for the hearing-aid vendor's native SDK behind com.quarivik (library "SDJava", every
 * method native): Robolectric shadows of the members the app calls, doing their work on the
 * simulated aids of Aids. Each wrapper object's state sits in its shadow (Peer.s): the aid of a
 * CommunicationAdaptor, the loaded library file of a Library, the working parameter copies of a
 * Product, and so on. A Product reads a memory from its aid and writes it back; the AsyncResults
 * come back finished. Library files are the placeholder key=value assets (library_id, description,
 * has_key, product_ids, memories).
 */
package standin.aids;

import com.quarivik.ArkException;
import com.quarivik.AsyncResult;
import com.quarivik.CommunicationAdaptor;
import com.quarivik.DeviceInfo;
import com.quarivik.Event;
import com.quarivik.EventHandler;
import com.quarivik.EventType;
import com.quarivik.Library;
import com.quarivik.Manufacturing;
import com.quarivik.Parameter;
import com.quarivik.ParameterList;
import com.quarivik.ParameterMemory;
import com.quarivik.ParameterMemoryList;
import com.quarivik.ParameterSpace;
import com.quarivik.Product;
import com.quarivik.ProductDefinition;
import com.quarivik.ProductDefinitionList;
import com.quarivik.ProductManager;
import com.quarivik.WirelessControl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;

import standin.aids.Aids.Aid;

/**
 * In this stub, each wrapper is made through its private long constructor with a counter value as
 * its handle, so no native object exists behind it; the wrapper's state lives only in its shadow.
 */
public class SdkShadows {
    private static long handles;

    /** The state of one wrapper object, in place of what its native handle points to. */
    public static class Peer<S> { S s; }

    record Ev(EventType type, String data) {}
    record Param(Map<String, Integer> values, String id) {}
    record Def(Properties lib, int productId) {}

    /** A product's working copy of each memory: memory i is ParameterSpace ordinal 4 + i. */
    static final class Prod {
        final Map<ParameterSpace, Map<String, Integer>> mem = new LinkedHashMap<>();
        final int memories;
        Aid aid;

        Prod(int memories) {
            this.memories = memories;
            for (int i = 0; i < memories; i++) mem.put(ParameterSpace.values()[4 + i], Aids.defaults(Aids.CURRENT));
            mem.put(ParameterSpace.kSystemNvmMemory, Aids.defaults(Aids.SYSTEM));
        }

        Map<String, Integer> space(ParameterSpace s) {
            if (!mem.containsKey(s)) throw new ArkException("no memory " + s);
            return mem.get(s);
        }
    }

    /** A new wrapper of class c (its private (long) constructor, a fresh handle) holding state. */
    @SuppressWarnings("unchecked")
    static synchronized <T> T wrap(Class<T> c, Object state) {
        T o = ReflectionHelpers.callConstructor(c, ClassParameter.from(long.class, ++handles));
        ((Peer<Object>) Shadow.extract(o)).s = state;
        return o;
    }

    @SuppressWarnings("unchecked")
    static <S> S peer(Object o) { return ((Peer<S>) Shadow.extract(o)).s; }

    static AsyncResult done(Object result) { return wrap(AsyncResult.class, result); }

    static int[] ids(Properties lib) {
        String[] p = lib.getProperty("product_ids", "").split(",");
        int[] ids = new int[p.length];
        for (int i = 0; i < p.length; i++) ids[i] = Integer.parseInt(p[i].trim());
        return ids;
    }

    @Implements(ProductManager.class)
    public static class ShadowProductManager extends Peer<Object> {
        @Implementation protected static ProductManager getInstance() { return Aids.manager(); }
        @Implementation protected EventHandler getEventHandler() { return Aids.handler(); }
        /**
         * Each call gives a new WirelessControl holding no aid. Until setCommunicationAdaptor is
         * called on that object, getVolume, setVolume, getBatteryLevel and getCurrentMemory all
         * throw "device not connected" through Aids.live(null).
         */
        @Implementation protected WirelessControl getWirelessControl() { return wrap(WirelessControl.class, new Aid[1]); }
        @Implementation protected Manufacturing getManufacturing() { return wrap(Manufacturing.class, new Aid[1]); }
        @Implementation protected CommunicationAdaptor createWirelessCommunicationInterface(String id) {
            return wrap(CommunicationAdaptor.class, Aids.aid(id));
        }
        @Implementation protected Library loadLibraryFromFile(String filePath) {
            Properties lib = new Properties();
            try (Reader r = new FileReader(filePath)) { lib.load(r); } catch (IOException e) { throw new ArkException("cannot load " + filePath); }
            if (lib.getProperty("library_id") == null) throw new ArkException("not a library: " + filePath);
            return wrap(Library.class, lib);
        }
    }

    @Implements(EventHandler.class)
    public static class ShadowEventHandler extends Peer<BlockingQueue<Event>> {
        /** Blocks until an aid or the SDK sends an event; a handler that was closed throws. */
        @Implementation protected Event getEvent() {
            Event e;
            // An interrupted wait becomes an ArkException here. The null-typed event that
            // Aids.reset queues for the old handler ends a blocked reader with "event handler
            // closed".
            try { e = s.take(); } catch (InterruptedException x) { throw new ArkException("interrupted"); }
            if (SdkShadows.<Ev>peer(e).type() == null) throw new ArkException("event handler closed");
            return e;
        }
    }

    @Implements(Event.class)
    public static class ShadowEvent extends Peer<Ev> {
        @Implementation protected EventType getType() { return s.type(); }
        @Implementation protected String getData() { return s.data(); }
    }

    @Implements(CommunicationAdaptor.class)
    public static class ShadowCommunicationAdaptor extends Peer<Aid> {
        @Implementation protected void connect() { s.connect(); }
        @Implementation protected void disconnect() { s.disconnect(); }
        @Implementation protected AsyncResult beginDetectDevice() { return done(wrap(DeviceInfo.class, Aids.live(s))); }
        @Implementation protected DeviceInfo endDetectDevice(AsyncResult asyncResult) { return peer(asyncResult); }
        @Implementation protected void clearBondTableOnDevice() { Aids.live(s).bondClears++; }
        @Implementation protected void closeDevice() { s.closes++; }
    }

    @Implements(AsyncResult.class)
    public static class ShadowAsyncResult extends Peer<Object> {
        /**
         * Fixed values in this stub: every AsyncResult reports finished and progress 100 as soon
         * as it is returned. Each begin call here has done its work before it returns.
         */
        @Implementation protected boolean isIsFinished() { return true; }
        @Implementation protected int getProgressValue() { return 100; }
    }

    @Implements(DeviceInfo.class)
    public static class ShadowDeviceInfo extends Peer<Aid> {
        @Implementation protected int getLibraryId() { return s.libraryId; }
        @Implementation protected int getProductId() { return s.productId; }
        @Implementation protected String getFirmwareVersion() { return s.firmware; }
    }

    @Implements(Library.class)
    public static class ShadowLibrary extends Peer<Properties> {
        @Implementation protected int getLibraryId() { return Integer.parseInt(s.getProperty("library_id").trim()); }
        @Implementation protected String getDescription() { return s.getProperty("description", ""); }
        @Implementation protected boolean isHasKey() { return Boolean.parseBoolean(s.getProperty("has_key")); }
        @Implementation protected ProductDefinitionList getProducts() { return wrap(ProductDefinitionList.class, s); }
    }

    @Implements(ProductDefinitionList.class)
    public static class ShadowProductDefinitionList extends Peer<Properties> {
        @Implementation protected int getCount() { return ids(s).length; }
        @Implementation protected ProductDefinition getItem(int index) { return wrap(ProductDefinition.class, new Def(s, ids(s)[index])); }
    }

    @Implements(ProductDefinition.class)
    public static class ShadowProductDefinition extends Peer<Def> {
        @Implementation protected int getProductId() { return s.productId(); }
        @Implementation protected Product createProduct() {
            return wrap(Product.class, new Prod(Integer.parseInt(s.lib().getProperty("memories", "1").trim())));
        }
    }

    @Implements(Product.class)
    public static class ShadowProduct extends Peer<Prod> {
        @Implementation protected int getCurrentMemory() { return s.aid == null ? 0 : s.aid.memory; }
        @Implementation protected ParameterMemoryList getMemories() { return wrap(ParameterMemoryList.class, s); }
        @Implementation protected ParameterMemory getSystemMemory() { return wrap(ParameterMemory.class, s.space(ParameterSpace.kSystemNvmMemory)); }
        @Implementation protected AsyncResult beginInitializeDevice(CommunicationAdaptor adaptor) {
            s.aid = Aids.live(peer(adaptor));
            return done(true);
        }
        @Implementation protected boolean endInitializeDevice(AsyncResult result) { return peer(result); }
        /** The aid's memory into the working copy (the ParameterLists handed out see the new values). */
        @Implementation protected AsyncResult beginReadParameters(ParameterSpace memory) {
            s.space(memory).putAll(Aids.live(s.aid).stored(memory));
            return done(null);
        }
        @Implementation protected AsyncResult beginWriteParameters(ParameterSpace memory) {
            Aids.live(s.aid).stored(memory).putAll(s.space(memory));
            return done(null);
        }
        @Implementation protected double getBatteryAverageVoltage() { return Aids.live(s.aid).voltage; }
        @Implementation protected String getDeviceMACAddress() { return Aids.live(s.aid).address; }
        /**
         * Only the muted flag is recorded; nothing else about the aid changes.
         */
        @Implementation protected void muteDevice(boolean muteState) { Aids.live(s.aid).muted = muteState; }
    }

    @Implements(ParameterMemoryList.class)
    public static class ShadowParameterMemoryList extends Peer<Prod> {
        @Implementation protected int getCount() { return s.memories; }
        @Implementation protected ParameterMemory getItem(int index) {
            if (index < 0 || index >= s.memories) throw new ArkException("no memory " + index);
            return wrap(ParameterMemory.class, s.space(ParameterSpace.values()[4 + index]));
        }
    }

    @Implements(ParameterMemory.class)
    public static class ShadowParameterMemory extends Peer<Map<String, Integer>> {
        @Implementation protected ParameterList getParameters() { return wrap(ParameterList.class, s); }
    }

    @Implements(ParameterList.class)
    public static class ShadowParameterList extends Peer<Map<String, Integer>> {
        @Implementation protected boolean containsId(String id) { return s.containsKey(id); }
        @Implementation protected Parameter getById(String id) {
            if (!s.containsKey(id)) throw new ArkException("no parameter " + id);
            return wrap(Parameter.class, new Param(s, id));
        }
    }

    @Implements(Parameter.class)
    public static class ShadowParameter extends Peer<Param> {
        @Implementation protected int getValue() { return s.values().get(s.id()); }
        /** Changes the working copy only; beginWriteParameters takes it to the aid. */
        @Implementation protected void setValue(int newValue) { s.values().put(s.id(), newValue); }
    }

    @Implements(WirelessControl.class)
    public static class ShadowWirelessControl extends Peer<Aid[]> {
        @Implementation protected void setCommunicationAdaptor(CommunicationAdaptor value) { s[0] = peer(value); }
        @Implementation protected int getVolume() { return Aids.live(s[0]).volume; }
        @Implementation protected void setVolume(int volume) { Aids.live(s[0]).setVolume(volume); }
        @Implementation protected int getBatteryLevel() { return Aids.live(s[0]).battery; }
        @Implementation protected ParameterSpace getCurrentMemory() { return ParameterSpace.values()[4 + Aids.live(s[0]).memory]; }
    }

    @Implements(Manufacturing.class)
    public static class ShadowManufacturing extends Peer<Aid[]> {
        @Implementation protected void initializeDevice(CommunicationAdaptor communicationAdaptor) { s[0] = Aids.live(peer(communicationAdaptor)); }
        @Implementation protected void prepareDeviceForModeling(boolean mute) { Aids.live(s[0]).modeling = true; s[0].muted = mute; }
        /**
         * No sound is produced. The call stores the text "<frequency> Hz <level> dB SPL" as the
         * aid's current tone and appends it to its tone list; for example, 1000 and 65 give "1000
         * Hz 65 dB SPL".
         */
        @Implementation protected void generateTone(int frequencyInHz, int levelInDbSpl) {
            Aid a = Aids.live(s[0]);
            a.tone = frequencyInHz + " Hz " + levelInDbSpl + " dB SPL";
            a.tones.add(a.tone);
        }
        @Implementation protected void stopTone() { Aids.live(s[0]).tone = null; }
    }
}
