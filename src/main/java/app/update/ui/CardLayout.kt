/*
 * Gathers standalone helpers in the companion of an abstract class whose subclasses supply swap
 * and setter operations on FutureState listeners, values and waiters. The numeric helpers are
 * independent except that fitPolynomial calls dotProduct for every projection, norm and
 * back-substitution step. findEntryIndex is a binary search, updateStrokeHistory feeds pointer
 * positions into two per-axis trackers, resolveRedirectUrl vets redirect targets, and
 * copyLayoutTree copies a vector group tree recursively. The remaining functions share one
 * composer pattern: fold each parameter into a dirty bit set, call composer.P() when those bits
 * and composer.A() allow, otherwise emit content, and finally store a lambda holding the original
 * arguments in the scope from composer.t().
 */
package app.update.ui

import C.S_2
import C.Y_2
import K.N1_2
import K.z2_2
import O.V_2
import O.a0_2
import O.m_2
import O.q_2
import android.util.Log
import app.settings.model.VpnGroup
import java.net.URL
import k1.k0_2
import kotlin.math.sqrt
import app.settings2.LoginViewModel
import n0.D_2
import n0.z_2
import o3.x_2
import s.N_2
import s.O_2
import settings.ServerSettings
import app.vpn.theme.AppColors
import app.vpn.theme.VpnColorSchemes
import theme.VpnColors
import theme.VpnDimens
import y.F_2
import y.G_2
import y.H

/**
 * Subclasses implement three swap methods, each taking a FutureState, an expected value and an
 * update and returning a Boolean, plus two setters that write a WaiterNode's next link and thread;
 * nothing in the companion below calls them.
 */
abstract class CardLayout {

    abstract fun swapListener(future: FutureState?, expected: ListenerNode?, update: ListenerNode?): Boolean

    abstract fun swapValue(future: FutureState?, expected: Any?, update: Any?): Boolean

    abstract fun swapWaiter(future: FutureState?, expected: WaiterNode?, update: WaiterNode?): Boolean

    abstract fun setNextWaiter(waiter: WaiterNode?, next: WaiterNode?)

    abstract fun setWaiterThread(waiter: WaiterNode?, thread: Thread?)

    companion object {
        // Binary search for the entry whose key is the greatest one not above the given order.
        @JvmStatic
        fun findEntryIndex(
            order: Int,
            set: Q.d_2
        ): Int {
            // Entries must be sorted ascending by their a key, and set.h - 1 is taken as the last
            // index. Example with keys 10, 20, 30 and order 25: mid is 1, 20 < 25 so start becomes
            // 2, but 25 < 30, so start falls back to mid and 1 is returned. An empty set or an
            // order below every key returns 0, so callers must check the key at the returned
            // index.
            var start = 0
            var end = set.h - 1
            while (start < end) {
                // Adding half the distance to start keeps the midpoint from overflowing, as start
                // + end could for large indices.
                val mid = (end - start) / 2 + start
                val entries = set.e
                val elementAt = (entries[mid] as y.h_2).a
                // An exact match jumps straight to the lines that set start to mid and break.
                if (elementAt != order) {
                    if (elementAt >= order) {
                        end = mid - 1
                        continue
                    }
                    start = mid + 1
                    // Reading start = mid + 1 stays in range because mid < end inside the loop; if
                    // the next key is still not above order the search continues rightward,
                    // otherwise mid is already the answer.
                    if (order >= (entries[start] as y.h_2).a) {
                        continue
                    }
                }
                start = mid
                break
            }
            return start
        }

        @JvmStatic
        fun updateStrokeHistory(
            tracker: t0.c_2,
            event: s0.r_2
        ) {
            // A down event clears both sample arrays and zeroes their counts and the stored time,
            // so samples from an earlier gesture never mix with the new one.
            val isDown = s0.p_2.a(event)
            val yTracker = tracker.b
            val xTracker = tracker.a
            if (isDown) {
                val xSamples = xTracker.e as Array<t0.a_2?>
                xSamples.fill(null, 0, xSamples.size)
                xTracker.c = 0
                val ySamples = yTracker.e as Array<t0.a_2?>
                ySamples.fill(null, 0, ySamples.size)
                yTracker.c = 0
                tracker.c = 0L
            }
            val isUp = s0.p_2.c(event)
            val uptime = event.b
            // Up events add no sample; every other event first replays its history points with
            // their own times, then adds its current position with the event's time, x and y going
            // to separate trackers.
            if (!isUp) {
                val history: List<*> = event.k ?: emptyList<Any>()
                val size = history.size
                for (i in 0 until size) {
                    val point = history[i] as s0.d_2
                    val time = point.a
                    val position = point.c
                    xTracker.a(g0.c_2.d(position), time)
                    yTracker.a(g0.c_2.e(position), time)
                }
                val position = event.l
                xTracker.a(g0.c_2.d(position), uptime)
                yTracker.a(g0.c_2.e(position), uptime)
            }
            // A long pause before lifting the pointer invalidates the collected samples.
            if (s0.p_2.c(event) && uptime - tracker.c > 40L) {
                val xSamples = xTracker.e as Array<t0.a_2?>
                xSamples.fill(null, 0, xSamples.size)
                xTracker.c = 0
                val ySamples = yTracker.e as Array<t0.a_2?>
                ySamples.fill(null, 0, ySamples.size)
                yTracker.c = 0
                tracker.c = 0L
            }
            // Storing the time last is what lets the next call measure its gap.
            tracker.c = uptime
        }

        @JvmStatic
        fun x_2.createStreamWrapper(): o3.s_2 {
            return o3.s_2(this)
        }

        @JvmStatic
        fun dotProduct(
            vectorA: FloatArray,
            vectorB: FloatArray
        ): Float {
            // Iterates over vectorA's indices only, so vectorB must be at least as long. Example:
            // [1, 2] and [3, 4] give 1*3 + 2*4 = 11.
            var sum = 0.0f
            for (i in vectorA.indices) {
                sum += vectorA[i] * vectorB[i]
            }
            return sum
        }

        // Least-squares polynomial fit (degree up to 2) via Gram-Schmidt QR decomposition and back substitution.
        @JvmStatic
        fun fitPolynomial(
            x: FloatArray,
            y: FloatArray,
            n: Int,
            coeffs: FloatArray
        ) {
            // An empty input is rejected: after k0_2.j is called with the message, a
            // NullPointerException is thrown.
            if (n == 0) {
                k0_2.j("At least one point must be provided")
                throw NullPointerException()
            }
            // The degree is capped at n - 1 so there are never more unknowns than points: one
            // point gives a constant, two a line, three or more a quadratic. coeffs needs at least
            // degree + 1 slots, and coeffs[i] ends as the coefficient of x to the power i.
            val degree = minOf(2, n - 1)
            val terms = degree + 1
            val powers = arrayOfNulls<FloatArray>(terms)
            for (i in 0 until terms) {
                powers[i] = FloatArray(n)
            }
            // powers[p][point] holds x to the power p, built by repeated multiplication; for x = 3
            // the column reads 1, 3, 9.
            for (point in 0 until n) {
                powers[0]!![point] = 1.0f
                for (power in 1 until terms) {
                    powers[power]!![point] = powers[power - 1]!![point] * x[point]
                }
            }
            val basis = arrayOfNulls<FloatArray>(terms)
            for (i in 0 until terms) {
                basis[i] = FloatArray(n)
            }
            val upper = arrayOfNulls<FloatArray>(terms)
            for (i in 0 until terms) {
                upper[i] = FloatArray(terms)
            }
            // Each column starts as a copy of its power vector and has its projection onto every
            // earlier basis vector removed, leaving a basis vector orthogonal to those already
            // built.
            var column = 0
            while (column < terms) {
                val current = basis[column]!!
                System.arraycopy(powers[column], 0, current, 0, n)
                var previous = 0
                while (previous < column) {
                    val previousBasis = basis[previous]!!
                    // The projection uses the already partly reduced vector rather than the
                    // original power column, which keeps rounding error lower in float.
                    val projection = dotProduct(current, previousBasis)
                    var i = 0
                    while (i < n) {
                        current[i] = current[i] - (previousBasis[i] * projection)
                        i++
                    }
                    previous++
                }
                var norm = sqrt(dotProduct(current, current).toDouble()).toFloat()
                // Columns that are nearly dependent, such as from repeated x values, would give a
                // norm near zero; flooring it at 1.0E-6 avoids a division by zero at the cost of
                // very large scaled values.
                if (norm < 1.0E-6f) {
                    norm = 1.0E-6f
                }
                val scale = 1.0f / norm
                for (i in 0 until n) {
                    current[i] = current[i] * scale
                }
                // upper[column][i] is the projection of power column i onto the new basis vector
                // for i >= column and zero below the diagonal, giving the triangular factor paired
                // with basis.
                val upperRow = upper[column]!!
                var i = 0
                while (i < terms) {
                    upperRow[i] =
                        if (i < column) 0.0f else dotProduct(current, powers[i]!!)
                    i++
                }
                column++
            }
            // Back substitution runs from the highest degree down, since each coefficient needs
            // the higher ones already solved. Worked example with points (0, 1) and (1, 3): the
            // top row gives coefficient 2, then the constant row gives (4/sqrt2 - 2/sqrt2)/sqrt2 =
            // 1, so coeffs holds 1 and 2 for y = 1 + 2x.
            var row = degree
            while (-1 < row) {
                var value = dotProduct(basis[row]!!, y)
                val upperRow = upper[row]!!
                val next = row + 1
                if (next <= degree) {
                    var i = degree
                    // Subtracts the upper row's terms for every already known coefficient, from
                    // index degree down to row + 1.
                    while (true) {
                        value -= upperRow[i] * coeffs[i]
                        if (i == next) {
                            break
                        }
                        i--
                    }
                }
                coeffs[row] = value / upperRow[row]
                row--
            }
        }

        // Resolves a redirect target against the original URL; refuses a change of protocol or host.
        @JvmStatic
        fun resolveRedirectUrl(
            from: String,
            redirectUrl: String?
        ): String? {
            // A missing or blank target is logged as a warning and yields null.
            if (redirectUrl == null || redirectUrl.isBlank()) {
                Log.w("UpdateKit", "\u043f\u0435\u0440\u0435\u043d\u0430\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u0431\u0435\u0437 \u0437\u0430\u0433\u043e\u043b\u043e\u0432\u043a\u0430 Location")
                return null
            }
            // An unparseable original URL yields null without any log entry.
            val url = runCatching { URL(from) }.getOrNull()
            if (url == null) {
                return null
            }
            // The two-argument URL constructor resolves a relative target against the original, so
            // a bare path keeps the original protocol and host; an absolute target replaces them
            // and is checked below.
            val url2 = runCatching { URL(url, redirectUrl) }.getOrNull()
            if (url2 == null) {
                Log.w("UpdateKit", "\u043d\u0435\u043f\u043e\u043d\u044f\u0442\u043d\u044b\u0439 \u0430\u0434\u0440\u0435\u0441 \u043f\u0435\u0440\u0435\u043d\u0430\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u044f")
                return null
            }
            // Protocol and host are compared ignoring case; port, path and query are not compared,
            // so a target that differs only in those is accepted.
            if (!url2.protocol.equals(url.protocol, ignoreCase = true)) {
                Log.e("UpdateKit", "\u043f\u0435\u0440\u0435\u043d\u0430\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u043c\u0435\u043d\u044f\u0435\u0442 \u043f\u0440\u043e\u0442\u043e\u043a\u043e\u043b \u2014 \u043e\u0442\u043a\u0430\u0437\u044b\u0432\u0430\u044e\u0441\u044c")
                return null
            }
            if (!url2.host.equals(url.host, ignoreCase = true)) {
                Log.e("UpdateKit", "\u043f\u0435\u0440\u0435\u043d\u0430\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u0443\u0432\u043e\u0434\u0438\u0442 \u043d\u0430 \u0434\u0440\u0443\u0433\u043e\u0439 \u0445\u043e\u0441\u0442 \u2014 \u043e\u0442\u043a\u0430\u0437\u044b\u0432\u0430\u044e\u0441\u044c")
                return null
            }
            return url2.toString()
        }

        // Copies every path and group of the vector group into the target component tree.
        @JvmStatic
        fun copyLayoutTree(
            target: n0.b_2,
            group: z_2
        ) {
            // Each copy is inserted into target at the same index i as its source child, so child
            // order is kept.
            val size = group.o.size
            for (i in 0 until size) {
                val sourceChild = group.o[i]
                // Path children become new n0.h_2 nodes field by field; each write is followed by
                // path.c(), and fields f, h, i and j also set o, fields k, l and m set p, and d
                // sets n.
                if (sourceChild is D_2) {
                    val path = n0.h_2()
                    path.d = sourceChild.g
                    path.n = true
                    path.c()
                    path.s.f(sourceChild.h)
                    path.c()
                    path.c()
                    path.b = sourceChild.i_2
                    path.c()
                    path.c = sourceChild.j
                    path.c()
                    path.g = sourceChild.k
                    path.c()
                    path.e = sourceChild.l
                    path.c()
                    path.f = sourceChild.m
                    path.o = true
                    path.c()
                    path.h = sourceChild.n
                    path.o = true
                    path.c()
                    path.i = sourceChild.o
                    path.o = true
                    path.c()
                    path.j = sourceChild.p
                    path.o = true
                    path.c()
                    path.k = sourceChild.q
                    path.p = true
                    path.c()
                    path.l = sourceChild.r_3
                    path.p = true
                    path.c()
                    path.m = sourceChild.s
                    path.p = true
                    path.c()
                    target.e(i, path)
                } else if (sourceChild is z_2) {
                    val copy = n0.b_2()
                    copy.k = sourceChild.e
                    copy.c()
                    copy.l = sourceChild.g
                    copy.s = true
                    copy.c()
                    copy.o = sourceChild.j
                    copy.s = true
                    copy.c()
                    copy.p = sourceChild.k
                    copy.s = true
                    copy.c()
                    copy.q_3 = sourceChild.l
                    copy.s = true
                    copy.c()
                    copy.r = sourceChild.m
                    copy.s = true
                    copy.c()
                    copy.m = sourceChild.h
                    copy.s = true
                    copy.c()
                    copy.n = sourceChild.i
                    copy.s = true
                    copy.c()
                    copy.f = sourceChild.n
                    copy.g = true
                    copy.c()
                    copyLayoutTree(copy, sourceChild)
                    target.e(i, copy)
                }
            }
        }

        @JvmStatic
        fun drawBackdrop(
            backdrop: m0.a_2,
            modifier: a0.q_2,
            shape: a0.d_2,
            onDrawSurface: w0.M_2?,
            blurRadius: Float,
            noiseCoefficient: h0.m_2,
            composer: q_2,
            changed: Int
        ) {
            composer.W(1142754848)
            // Each parameter owns a bit slot in changed; when the caller left a slot at zero it is
            // filled from a composer comparison, with the higher value (4, 32, 256, ...) when that
            // call returns true and the lower one (2, 16, 128, ...) otherwise.
            var dirty = changed
            if ((changed and 6) == 0) {
                dirty = changed or (if (composer.i(backdrop)) 4 else 2)
            }
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (composer.g(null)) 32 else 16)
            }
            if ((changed and 0x180) == 0) {
                dirty = dirty or (if (composer.g(modifier)) 256 else 128)
            }
            if ((changed and 0xc00) == 0) {
                dirty = dirty or (if (composer.g(shape)) 2048 else 1024)
            }
            if ((changed and 0x6000) == 0) {
                dirty = dirty or (if (composer.g(onDrawSurface)) 16384 else 8192)
            }
            if ((changed and 0x30000) == 0) {
                dirty = dirty or (if (composer.d(blurRadius)) 131072 else 65536)
            }
            val finalDirty = if ((changed and 0x180000) == 0) {
                dirty or (if (composer.g(noiseCoefficient)) 1048576 else 524288)
            } else {
                dirty
            }
            // The mask keeps bit 0 plus each slot's lower value; 599186 is 2 + 16 + 128 + 1024 +
            // 8192 + 65536 + 524288, so every slot must hold its lower value with bit 0 clear, and
            // composer.A() must also return true, before composer.P() is called instead of
            // building the node.
            if ((finalDirty and 0x92493) == 599186 && composer.A()) {
                composer.P()
            } else {
                composer.U(1040398089)
                composer.r(false)
                // The drawing modifier wraps the caller's modifier, extended with a0.n_2.b,
                // together with the backdrop, shape, surface callback, blur radius and noise
                // coefficient.
                val drawModifier = androidx.compose.ui.draw.a_2.d(
                    i2.f_2.A(modifier.h(a0.n_2.b)),
                    backdrop,
                    shape,
                    onDrawSurface,
                    blurRadius,
                    noiseCoefficient,
                    2
                )
                val measurePolicy = N_2.a
                val compoundKeyHash = composer.P_3
                val materialized = a0.a_2.d(composer, drawModifier)
                val locals = composer.n()
                val constructor = y0.j_2.b
                // Building the node requires composer.a to be an O.e_2; otherwise O.d_2.I() is
                // called and a NullPointerException is thrown.
                if (composer.a !is O.e_2) {
                    O.d_2.I()
                    throw NullPointerException()
                }
                // Depending on composer.O_3, the node is either created from constructor or
                // handled by composer.h0(); measure policy, locals and modifier are then written
                // through the y0.j_2 setters.
                composer.Y()
                if (composer.O_3) {
                    composer.m(constructor)
                } else {
                    composer.h0()
                }
                O.d_2.U(composer, y0.j_2.f, measurePolicy)
                O.d_2.U(composer, y0.j_2.e, locals)
                O.d_2.U(composer, y0.j_2.d, materialized)
                val setCompoundKeyHash = y0.j_2.g
                // The compound key hash is written only when composer.O_3 is set or composer.K()
                // returns a different value.
                if (composer.O_3 || composer.K() != compoundKeyHash) {
                    Y_2.p(compoundKeyHash, composer, compoundKeyHash, setCompoundKeyHash)
                }
                composer.r(true)
            }
            // The stored lambda captures every argument and the caller's original changed value,
            // not the computed dirty bits.
            val scope = composer.t()
            if (scope != null) {
                scope.d = O_2(backdrop, modifier, shape, onDrawSurface, blurRadius, noiseCoefficient, changed)
            }
        }

        @JvmStatic
        fun showGroupSelector(
            groups: List<VpnGroup>,
            str: String?,
            onSelect: Function1<*, *>,
            onCancel: () -> Unit,
            composer: q_2,
            changed: Int
        ) {
            // selected starts as the caller's value and is replaced only when str is null.
            var selected = str
            composer.W(1319446431)
            var dirty = changed
            if ((changed and 6) == 0) {
                dirty = (if (composer.i(groups)) 4 else 2) or changed
            }
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (composer.g(str)) 32 else 16)
            }
            if ((changed and 0x180) == 0) {
                dirty = dirty or (if (composer.i(onSelect)) 256 else 128)
            }
            if ((changed and 0xc00) == 0) {
                dirty = dirty or (if (composer.i(onCancel)) 2048 else 1024)
            }
            // 1170 is 2 + 16 + 128 + 1024, the lower value of each of the four slots; with bit 0
            // clear and composer.A() true, the dialog is not built.
            if ((dirty and 0x493) == 1170 && composer.A()) {
                composer.P()
            } else {
                val colors = composer.l(VpnColorSchemes.localColors) as VpnColors
                composer.U(531771527)
                val groupsChanged = composer.g(groups)
                var slot = composer.K()
                // The selection state is rebuilt only when groups compares different or the slot
                // holds m_2.a; a new str alone keeps the earlier selection.
                if (groupsChanged || slot === m_2.a) {
                    // Without an explicit selection the first group is preselected.
                    if (str == null) {
                        val first = groups.firstOrNull()
                        // An empty group list leaves the selection null.
                        selected = first?.name
                    }
                    slot = O.d_2.N(selected, V_2.k)
                    composer.e0(slot)
                }
                val selectedState = slot as a0_2
                composer.r(false)
                val properties = W0.s_2(4, true)
                val containerColor = colors.surface
                val shape = AppColors.dialogShape
                // Shape and container color come from AppColors and the current color scheme; the
                // selection state is shared by the confirm content and the group list, so choosing
                // a group is visible to the confirm content.
                N1_2.a(
                    onCancel,
                    W.g_2.b(1800464471, A2.j_2(selectedState, onSelect, colors, 2), composer),
                    null,
                    W.g_2.b(-600168939, A2.i(onCancel, colors, 2), composer),
                    null,
                    W.g_2.b(1294164947, theme.n_2(colors, 1), composer),
                    W.g_2.b(-2053635406, A2.j_2(groups, colors, selectedState, 3), composer),
                    shape,
                    containerColor,
                    0L,
                    0L,
                    0L,
                    0.0f,
                    properties,
                    composer,
                    (dirty shr 9) and 0xe or 0xdb0c30,
                    3072,
                    7700
                )
            }
            val scope = composer.t()
            if (scope != null) {
                // As in the other functions, the stored lambda receives the original str, not the
                // derived selection.
                scope.d = A2.e_2(groups, str, onSelect, onCancel, changed)
            }
        }

        @JvmStatic
        fun wrapInLocalProvider(
            content: W.b_2,
            composer: q_2,
            changed: Int
        ) {
            composer.W(674185128)
            // With a single parameter, only bits 0 and 1 matter for the skip check: value 2 with
            // bit 0 clear allows composer.P() when composer.A() is true.
            val dirty = if ((changed and 6) == 0) (if (composer.i(content)) 4 else 2) or changed else changed
            if ((dirty and 3) == 2 && composer.A()) {
                composer.P()
            } else {
                // The outer registry is both the key and the argument for the saver's restore
                // part, so a different registry leads to a different holder.
                val keys = arrayOfNulls<Any>(1)
                val registryLocal = X.k_2.a
                val registry = composer.l(registryLocal) as X.i
                keys[0] = registry
                val save = G_2.e
                val restore = F_2(registry, 1)
                val saver = i2.e_2(save, restore)
                val registryChanged = composer.i(registry)
                var factory = composer.K()
                // The factory is rebuilt when composer.i(registry) returns true or the slot still
                // holds m_2.a; otherwise the stored factory is reused.
                if (registryChanged || factory === m_2.a) {
                    factory = k3.g_2(11, registry)
                    composer.e0(factory)
                }
                val holder = a2.v_2.M(keys, saver, factory as () -> Any?, composer, 0, 4) as H
                // Within content, registryLocal is given holder, built from the outer registry,
                // and content is invoked through a J1.l_2 wrapper that also receives holder.
                O.d_2.a(
                    registryLocal.a(holder),
                    W.g_2.b(1863926504, J1.l_2(14, holder, content), composer),
                    composer,
                    56
                )
            }
            val scope = composer.t()
            if (scope != null) {
                scope.d = S_2(changed, 9, content)
            }
        }

        @JvmStatic
        fun showUpdateScreen(
            viewModel: LoginViewModel?,
            composer: q_2,
            changed: Int
        ) {
            composer.W(-1420927651)
            val vm: LoginViewModel?
            val dirty = if ((changed and 6) == 0) changed or 2 else changed
            if ((dirty and 3) == 2 && composer.A()) {
                composer.P()
                vm = viewModel
            } else {
                composer.R()
                // The passed viewModel is kept only when bit 0 of changed is set and composer.z()
                // returns false; otherwise a LoginViewModel is resolved from the current
                // ViewModelStoreOwner and the argument is ignored.
                if ((changed and 1) != 0 && !composer.z()) {
                    composer.P()
                    vm = viewModel
                } else {
                    composer.V(1890788296)
                    val owner = G1.b_2.a(composer)
                        ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
                    val factory = a3.a_2.u(owner, composer)
                    composer.V(1729797275)
                    // Extras come from the owner itself when it is an androidx.lifecycle.j_2,
                    // otherwise F1.a_2.b is used.
                    val extras = if (owner is androidx.lifecycle.j_2) owner.a() else F1.a_2.b
                    val model = a3.a_2.O(LoginViewModel::class.java, owner, factory, extras, composer)
                    composer.r(false)
                    composer.r(false)
                    vm = model as LoginViewModel
                }
                composer.s()
                val current = O.d_2.w(vm!!.settings, composer).value as ServerSettings?
                if (current == null) {
                    val earlyScope = composer.t()
                    if (earlyScope != null) {
                        earlyScope.d = login.h_2(vm, changed, 0)
                    }
                    return
                }
                val colors = composer.l(VpnColorSchemes.localColors) as VpnColors
                composer.U(-582932622)
                var hostSlot = composer.K()
                val empty = m_2.a
                val policy = V_2.k
                // These six states are created only when their slot holds m_2.a and are keyed on
                // nothing, so they take their initial values from the first non-null settings, and
                // later settings changes do not reset them. The port is kept as text, so port 1080
                // becomes "1080".
                if (hostSlot === empty) {
                    hostSlot = O.d_2.N(current.host, policy)
                    composer.e0(hostSlot)
                }
                val host = hostSlot as a0_2
                composer.r(false)
                composer.U(-582930757)
                var portSlot = composer.K()
                if (portSlot === empty) {
                    portSlot = O.d_2.N(current.port.toString(), policy)
                    composer.e0(portSlot)
                }
                val port = portSlot as a0_2
                composer.r(false)
                composer.U(-582928713)
                var userSlot = composer.K()
                if (userSlot === empty) {
                    userSlot = O.d_2.N(current.user, policy)
                    composer.e0(userSlot)
                }
                val user = userSlot as a0_2
                composer.r(false)
                composer.U(-582926545)
                var expandedSlot = composer.K()
                if (expandedSlot === empty) {
                    expandedSlot = O.d_2.N(false, policy)
                    composer.e0(expandedSlot)
                }
                val expanded = expandedSlot as a0_2
                composer.r(false)
                composer.U(-582924809)
                var errorSlot = composer.K()
                if (errorSlot === empty) {
                    errorSlot = O.d_2.N(null, policy)
                    composer.e0(errorSlot)
                }
                val errorText = errorSlot as a0_2
                composer.r(false)
                composer.U(-582922769)
                var busySlot = composer.K()
                if (busySlot === empty) {
                    busySlot = O.d_2.N(false, policy)
                    composer.e0(busySlot)
                }
                val busy = busySlot as a0_2
                composer.r(false)
                val base = a0.n_2.b
                val columnModifier = k3.k_2.v(androidx.compose.foundation.layout.c_2.c, k3.k_2.r(composer))
                val arrangement = w.j_2.c
                val alignment = a0.b_2.r
                val columnPolicy = w.q_2.a(arrangement, alignment, composer, 0)
                val columnHash = composer.P_3
                val columnLocals = composer.n()
                val columnMaterialized = a0.a_2.d(composer, columnModifier)
                val constructor = y0.j_2.b
                // The applier check is computed once and reused for the inner form column.
                val validApplier = composer.a is O.e_2
                if (!validApplier) {
                    O.d_2.I()
                    throw NullPointerException()
                }
                composer.Y()
                if (composer.O_3) {
                    composer.m(constructor)
                } else {
                    composer.h0()
                }
                val setMeasurePolicy = y0.j_2.f
                O.d_2.U(composer, setMeasurePolicy, columnPolicy)
                val setLocals = y0.j_2.e
                O.d_2.U(composer, setLocals, columnLocals)
                val setCompoundKeyHash = y0.j_2.g
                if (composer.O_3 || composer.K() != columnHash) {
                    Y_2.p(columnHash, composer, columnHash, setCompoundKeyHash)
                }
                val setModifier = y0.j_2.d
                O.d_2.U(composer, setModifier, columnMaterialized)
                i2.f_2.l(q0.c_2.J(2131624190, composer), null, null, false, null, null, composer, 0, 62)
                // The inner form column is padded by VpnDimens.screenPadding and passes
                // VpnDimens.itemSpacing to w.g_2 as its arrangement, with the same node-building
                // steps as the outer column.
                val formModifier = androidx.compose.foundation.layout.a_2.i(
                    androidx.compose.foundation.layout.c_2.c(base, 1.0f),
                    VpnDimens.screenPadding
                )
                val spacing = VpnDimens.itemSpacing
                val formPolicy = w.q_2.a(w.g_2(spacing), alignment, composer, 6)
                val formHash = composer.P_3
                val formLocals = composer.n()
                val formMaterialized = a0.a_2.d(composer, formModifier)
                if (!validApplier) {
                    O.d_2.I()
                    throw NullPointerException()
                }
                composer.Y()
                if (composer.O_3) {
                    composer.m(constructor)
                } else {
                    composer.h0()
                }
                O.d_2.U(composer, setMeasurePolicy, formPolicy)
                O.d_2.U(composer, setLocals, formLocals)
                if (composer.O_3 || composer.K() != formHash) {
                    Y_2.p(formHash, composer, formHash, setCompoundKeyHash)
                }
                O.d_2.U(composer, setModifier, formMaterialized)
                // The field content receives the state holders for host, port, user, expanded and
                // busy along with vm, so the same states are read by the save and second actions
                // below.
                i2.f_2.f(
                    androidx.compose.foundation.layout.c_2.c(base, 1.0f),
                    false,
                    null,
                    null,
                    W.g_2.b(297304207, login.l_2(host, busy, port, expanded, user, vm), composer),
                    composer,
                    24582,
                    14
                )
                val error = errorText.value as String?
                composer.U(-1638800182)
                // The error line is added only while errorText holds a value, drawn in
                // colors.error.
                if (error != null) {
                    z2_2.b(
                        error, null, colors.error, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer, 0, 0, 131066
                    )
                }
                composer.r(false)
                val saveLabel = q0.c_2.J(2131624171, composer)
                composer.U(-1638796400)
                val vmChanged = composer.i(vm)
                var saveSlot = composer.K()
                // The save action captures the state holders themselves rather than their current
                // values, and is rebuilt only when vm compares different or the slot holds m_2.a.
                if (vmChanged || saveSlot === empty) {
                    val saveAction = login.e_2(port, host, user, busy, errorText, vm)
                    composer.e0(saveAction)
                    saveSlot = saveAction
                }
                val onSave = saveSlot as () -> Unit
                composer.r(false)
                i2.f_2.i(saveLabel, onSave, null, false, false, null, composer, 0, 60)
                val secondLabel = q0.c_2.J(2131624168, composer)
                composer.U(-1638785269)
                val vmChangedAgain = composer.i(vm)
                var secondSlot = composer.K()
                if (vmChangedAgain || secondSlot === empty) {
                    // The second action receives only vm, host and port, not user, busy or the
                    // error state.
                    secondSlot = login.i(vm, host, port, 0)
                    composer.e0(secondSlot)
                }
                val onSecond = secondSlot as () -> Unit
                composer.r(false)
                i2.f_2.h(secondLabel, onSecond, null, null, null, 0.0f, composer, 0, 60)
                // The two r(true) calls come after the inner and outer column nodes, innermost
                // first.
                composer.r(true)
                composer.r(true)
            }
            val scope = composer.t()
            if (scope != null) {
                // Once the screen has been drawn, the stored lambda uses variant 1, in contrast to
                // the early return above.
                scope.d = login.h_2(vm, changed, 1)
            }
        }
    }
}
