/*
 * Abstract base class that gathers three location inputs into fields for a subclass: a JSONArray
 * from h, a JSONArray from s, and a string from i. Each input is gated by a check through a.c on
 * an entry of the static table B. f() is a one-shot start that fills v, A and z and then calls the
 * subclass hook d(). e() runs only while p is 1: it requests a cell location update and posts
 * messages to l. g() ends the run, switches Wi-Fi back off when it was off at start, and resets l
 * and p.
 */
package cn.jpush.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.telephony.CellLocation;
import android.widget.Toast;

import cn.jpush.android.util.aa;

import java.util.Date;

import org.json.JSONArray;

public abstract class d {

    /**
     * Seven strings filled by the static initializer; entries 1 to 4 are the a.c check arguments,
     * 0 and 5 the receiver filter actions, 6 the default tag.
     */
    private static final String[] B;
    /**
     * b and c are assigned 15000 and true at the end of the static initializer; c must be true
     * before e() tries setWifiEnabled(true).
     */
    public static int b;
    public static boolean c;
    JSONArray A;
    int[] k;
    private JSONArray v;
    private String z;
    b h;
    Context j;
    f l;
    private g i;
    /**
     * p gates e(): only the value 1 lets it start; e() moves it to 2, access$4800 sets it to 3 and
     * g() sets it back to 0.
     */
    int p;
    j s;
    /**
     * A true q also keeps f() from calling d().
     */
    private boolean q;
    private int t;
    private final Date u;
    /**
     * e comes from useDelay and x from proSilent; f() clears both, and a true x stops f() from
     * calling d().
     */
    private boolean e;
    boolean x;
    /**
     * y makes f() run its body once until g() clears it.
     */
    private boolean y;
    /**
     * w records s.a() at start so that g() turns Wi-Fi off only when w is false.
     */
    private boolean w;
    public String a_4;
    final BroadcastReceiver n;
    protected boolean d;
    static boolean f = false;
    boolean r;
    boolean m;
    long o;
    int g;

    // XOR-decodes the obfuscated string table
    static {
        // Each pass of the outer loop converts text one char at a time with a key picked by
        // position mod 5, and stage chooses the slot: the first string goes to slot 0, then stages
        // 0 to 5 fill slots 1 to 6.
        String[] decoded = new String[7];
        int index = 0;
        String text = "";
        int stage = -1;
        l1:
        while (true) {
            char[] chars = text.toCharArray();
            int length = chars.length;
            int pos = 0;
            int more;
            if (length <= 1) {
                more = 0;
            }
            else {
                more = 1;
            }
            while (true) {
                if (more == 0) {
                    int step = pos;
                    char[] chars1 = chars;
                    while (true) {
                        char ch = chars1[pos];
                        int key;
                        switch (step % 5) {

                            case 0:
                                key = 69;
                                break;
                            case 1:
                                key = 38;
                                break;
                            case 2:
                                key = 6;
                                break;
                            case 3:
                                key = 16;
                                break;

                            default:
                                key = 98;

                                break;
                        }
                        chars1[pos] = (char) (key ^ ch);
                        pos = step + 1;
                        if (length != 0) {
                            break;
                        }
                        chars1 = chars;
                        step = pos;
                        pos = length;
                    }
                    more = 1;
                    continue;
                }
                // Once pos reaches length the whole text is converted; it is interned before being
                // stored.
                if (length <= pos) {
                    String str = new String(chars).intern();
                    switch (stage) {

                        case 0:
                            decoded[index] = str;
                            index = 2;
                            text = "";
                            stage = 1;
                            continue l1;
                        case 1:
                            decoded[index] = str;
                            index = 3;
                            text = "";
                            stage = 2;
                            continue l1;
                        case 2:
                            decoded[index] = str;
                            index = 4;
                            text = "";
                            stage = 3;
                            continue l1;
                        case 3:
                            decoded[index] = str;
                            index = 5;
                            text = "";
                            stage = 4;
                            continue l1;
                        case 4:
                            decoded[index] = str;
                            index = 6;
                            text = "";
                            stage = 5;
                            continue l1;
                        case 5:
                            decoded[index] = str;
                            // The last stage publishes the table to B and sets b, c and f before
                            // leaving the loop, so all are fixed before any constructor runs.
                            B = decoded;
                            b = 15000;
                            c = true;
                            f = false;
                            break l1;
                        default:
                            decoded[index] = str;
                            index = 1;
                            text = "";
                            stage = 0;
                            continue l1;
                    }
                }
                more = 0;
            }
        }
    }

    /**
     * j keeps the application context while h, s and i get the context as passed; n is final and
     * built once here, so g() unregisters this same object.
     */
    private d(Context context) {
        this.q = false;
        this.j = context.getApplicationContext();
        this.h = new b(context);
        this.s = new j(context);
        this.i = new g(context);
        this.n = new e(this, (byte) 0);
        this.u = new Date();
    }

    /**
     * Resets e, x and y before the longer constructors assign x and e, so their values win; a null
     * or empty tag falls back to B[6].
     */
    private d(Context context, String tag) {
        this(context);
        this.e = false;
        this.x = false;
        this.y = false;
        if (tag == null || "".equals(tag)) {
            this.a_4 = B[6];
        }
        else {
            this.a_4 = tag;
        }
    }

    private d(Context context, String tag, boolean proSilent) {
        this(context, tag);
        this.x = proSilent;
    }

    /**
     * The only public constructor; its chain runs the context, tag and proSilent constructors in
     * that order, then sets e.
     */
    public d(Context context, String tag, boolean proSilent, boolean useDelay) {
        this(context, tag, proSilent);
        this.e = useDelay;
    }

    /**
     * True only when all four a.c checks, on B[1], B[3], B[4] and B[2], return true; && stops at
     * the first false, so later checks are skipped.
     */
    public static boolean a(Context context) {
        return cn.jpush.android.util.a.c(context, B[1]) && cn.jpush.android.util.a.c(context, B[3]) && cn.jpush.android.util.a.c(context, B[4]) && cn.jpush.android.util.a.c(context, B[2]);
    }

    /**
     * Sets p to 3 and returns 3 whatever value is passed; while p is 3, e() does nothing.
     */
    static int access$4800(d provider, int value) {
        provider.p = 3;
        return 3;
    }

    /**
     * Shows String.valueOf(o) as a short toast on j only while the static flag f is true; the
     * static initializer leaves f false.
     */
    static void access$6500(d provider, Object o) {
        if (f) {
            o.toString();
            aa.b();
            String s1 = String.valueOf(o);
            Toast.makeText(provider.j, s1, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears m and returns false whatever value is passed.
     */
    static boolean access$6600(d provider, boolean value) {
        provider.m = false;
        return false;
    }

    /**
     * Maps a null from i.d() to "", so callers never get null.
     */
    public final String a() {
        String cached = this.i.d();

        if (cached == null) {
            return "";
        }

        return cached;
    }

    public abstract void d();

    public final void a(JSONArray array) {
        this.v = array;
    }

    /**
     * Null when the a.c check on B[1] fails; otherwise h.b() when h.e() is true, else the array
     * last stored in v by f() or a(JSONArray).
     */
    public final JSONArray b() {

        if (!cn.jpush.android.util.a.c(this.j, B[1])) {
            return null;
        }

        if (this.h.e()) {
            return this.h.b();
        }

        return this.v;
    }

    public final void b(JSONArray array) {
        this.A = array;
    }

    public final JSONArray c() {

        return this.A != null ? this.A : null;
    }

    /**
     * Runs only while p is 1. l must be set by then, since every path posts at least message 1 to
     * it.
     */
    public final void e() {
        if (this.p == 1) {
            CellLocation.requestLocationUpdate();
            this.p = 2;
            this.l.sendEmptyMessage(1);
            // With Wi-Fi already on, a scan starts and r is cleared; with it off and e false,
            // message 5 is posted at once.
            if (this.s.b().isWifiEnabled()) {
                this.s.b().startScan();
                this.r = false;
            }
            else if (!this.e) {
                this.l.sendEmptyMessageDelayed(5, 0L);
            }
            else {
                // o keeps the time Wi-Fi was asked to turn on. If c is true and
                // setWifiEnabled(true) returns true, r marks that e() switched it on; otherwise
                // message 5 is delayed 8000 ms.
                this.o = System.currentTimeMillis();
                if (c && this.s.b().setWifiEnabled(true)) {
                    this.r = true;
                }
                else {
                    this.l.sendEmptyMessageDelayed(5, 8000L);
                }
            }
        }
    }

    public final void f() {
        if (!this.y) {
            // y is set first, so a second call does nothing until g() clears it.
            this.y = true;
            this.e = false;
            this.x = false;
            // Each input is gated separately: a failing a.c check on B[1], B[3] or B[2] calls
            // aa.e() and empties v, A or z, while the other inputs are still read.
            if (!cn.jpush.android.util.a.c(this.j, B[1])) {
                aa.e();
                this.v = null;
            }
            else {
                this.v = this.h.c();
            }
            if (!cn.jpush.android.util.a.c(this.j, B[3])) {
                aa.e();
                this.A = null;
            }
            else {
                // When s.a() is true, A takes s.c().
                this.w = this.s.a();
                if (!this.s.a()) {
                    if (!this.e) {
                        this.A = null;
                    }
                    else if (!cn.jpush.android.util.a.c(this.j, B[4])) {
                        aa.e();
                        this.A = null;
                    }
                    else if (!this.x) {
                        this.j.registerReceiver(this.n, new IntentFilter(B[0]));
                        this.j.registerReceiver(this.n, new IntentFilter(B[5]));
                        this.s.b().setWifiEnabled(true);
                        this.q = true;
                    }
                }
                else {
                    this.A = this.s.c();
                }
            }
            if (!cn.jpush.android.util.a.c(this.j, B[2])) {
                aa.e();
                this.z = "";
            }
            else if (this.i.a()) {
                this.i.b();
                if ("" != this.i.d() && this.i.d() != null) {
                    // due is the age in ms of the i value. If i.e() lies 12000 ms in the past, due
                    // is 12000, under 30000, so t resets and z takes i.d(); at 45000, z keeps its
                    // old value.
                    long due = System.currentTimeMillis() - this.i.e();
                    if (due < 30000L) {
                        this.t = 0;
                        this.z = this.i.d();
                    }
                }
            }
            else {
                this.z = "";
            }
            // d() is the subclass hook, reached only when q and x are both false.
            if (!this.q && !this.x) {
                this.d();
            }
        }
    }

    public final void g() {
        // Clearing y lets f() run again; i.c() is called only when the B[2] check and i.a() both
        // pass.
        this.y = false;
        if (cn.jpush.android.util.a.c(this.j, B[2])) {
            if (this.i.a()) {
                this.i.c();
            }
        }
        // Turns Wi-Fi off only when w shows it was off at start and the B[4] check passes.
        if (!this.w && cn.jpush.android.util.a.c(this.j, B[4])) {
            this.s.b().setWifiEnabled(false);
        }
        // The rest runs only when p is positive and a(j) is true; it unregisters n, drops l and
        // sets p to 0, so e() stays idle until p is 1 again.
        if (this.p <= 0 || !a(this.j)) {
            return;
        }
        this.j.unregisterReceiver(this.n);
        this.l = null;
        this.p = 0;
        if (!this.w) {
            this.d = false;
            this.s.b().setWifiEnabled(false);
        }
    }
}
