/*
 * Draws the map markers for transaction items and clusters, and decides when items collapse into a
 * cluster. A single item gets a pin tinted with its category colour, with its uid as snippet and
 * no title. A cluster gets a circle with its count, and a title and snippet that carry its summed
 * amount. That null versus non-null title is how InfoWindowAdapter picks which window to show.
 * Both kinds of icon share one LruCache, and the zoom level used for clustering decisions is
 * refreshed only when the camera goes idle.
 */
package tech.drarivo.travelbudget.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.LruCache

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer

import tech.drarivo.travelbudget.R
import tech.drarivo.travelbudget.common.extension.dp
import tech.drarivo.travelbudget.model.CurrencyAmount
import tech.drarivo.travelbudget.model.Transaction

class CustomClusterRenderer(private val context: Context,
                            private val map: GoogleMap,
                            clusterManager: ClusterManager<ClusterMapItem>)
    : DefaultClusterRenderer<ClusterMapItem>(context, map, clusterManager),
        GoogleMap.OnCameraIdleListener {

    private val maxZoomLevel: Float = map.maxZoomLevel
    private var currentZoomLevel: Float
    /**
     * Because sizeOf is not overridden, each entry counts as one, so the limit is an entry count.
     * For a 256 MiB heap it is 268435456 / 1024 / 8 = 32768 entries.
     */
    private val cache: LruCache<String, BitmapDescriptor>
    /**
     * This must hold at least one transaction before any cluster renders, because
     * `onBeforeClusterRendered` calls `first()` on it.
     */
    var transactions: List<Transaction> = emptyList()

    init {
        currentZoomLevel = map.cameraPosition.zoom
        cache = LruCache((Runtime.getRuntime().maxMemory() / 1024 / 8).toInt())
        // This takes the map's single camera-idle listener slot, replacing any listener set
        // before.
        map.setOnCameraIdleListener(this)
    }

    /**
     * Anchoring at (0.5, 1) puts the bottom centre of the pin on the position. The null title plus
     * the uid snippet tell InfoWindowAdapter to show the single-transaction window.
     */
    override fun onBeforeClusterItemRendered(item: ClusterMapItem, markerOptions: MarkerOptions) {
        markerOptions
                .position(item.position)
                .icon(getBigMarkerDescriptor(item.transaction.category!!.iconResource, item.transaction.category!!.color))
                .anchor(0.5f, 1f)
                .title(null)
                .snippet(item.transaction.uid)
    }

    /**
     * The title packs the currency symbol and integer part joined by a comma, and the snippet
     * holds the fractional part. InfoWindowAdapter splits the title on that comma.
     */
    override fun onBeforeClusterRendered(cluster: Cluster<ClusterMapItem>, markerOptions: MarkerOptions) {
        markerOptions.icon(getClusterDescriptor(cluster.size.toString()))

        val sumOfTransactions = cluster.items
                .asSequence()
                .filterIsInstance<ClusterMapItem>()
                .map { it.transaction.amount }
                .sum()

        // Every cluster sum is labelled with the home currency of the first loaded transaction.
        val homeCurrency = transactions.first().homeCurrency
        val sum = CurrencyAmount(sumOfTransactions, homeCurrency.currencyCode)

        markerOptions.title("${homeCurrency.symbol},${sum.integerPart}")
        markerOptions.snippet(sum.fractionalPart)
    }

    /**
     * Keys have the form "iconRes,color", so they always contain a comma. Cluster keys are bare
     * counts such as "12", so the two kinds never collide in the shared cache.
     */
    private fun getBigMarkerDescriptor(@DrawableRes iconRes: Int, @ColorInt color: Int): BitmapDescriptor {
        val key = "$iconRes,$color"
        val descriptor = cache.get(key)
        if (descriptor != null) {
            return descriptor
        }

        val markerDrawable = context.getDrawable(R.drawable.ic_marker)!!
        markerDrawable.setTint(color)
        val nativeIconDrawable = context.getDrawable(iconRes)!!
        nativeIconDrawable.setTint(ContextCompat.getColor(context, R.color.white))

        // The pin is 32 × 46 dp. The icon fills a 20 dp square inset 6 dp from the left and top,
        // so it is centred across: 6 + 20 + 6 = 32.
        val markerHeight = 46.dp
        val markerWidth = 32.dp
        markerDrawable.setBounds(0, 0, markerWidth, markerHeight)
        nativeIconDrawable.setBounds(6.dp, 6.dp, 26.dp, 26.dp)

        val bitmap = Bitmap.createBitmap(markerWidth, markerHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        markerDrawable.draw(canvas)
        nativeIconDrawable.draw(canvas)

        val icon = BitmapDescriptorFactory.fromBitmap(bitmap)
        cache.put(key, icon)

        return icon
    }

    private fun getClusterDescriptor(text: String): BitmapDescriptor {
        val cachedDescriptor = cache.get(text)
        if (cachedDescriptor != null) {
            return cachedDescriptor
        }

        val textPaint = Paint()
        textPaint.typeface = ResourcesCompat.getFont(context, R.font.roboto_medium)
        textPaint.textSize = 16.dp.toFloat()
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.color = ContextCompat.getColor(context, R.color.white)

        // The diameter is the text width plus 24 dp, which leaves 12 dp of padding on each side.
        // The bitmap is square, so the circle fills it.
        val width = (textPaint.measureText(text) + 24.dp).toInt()
        val bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val circlePaint = Paint()
        circlePaint.isAntiAlias = true
        circlePaint.color = ContextCompat.getColor(context, R.color.colorPrimaryLight)
        val centerX = width.toFloat() / 2
        val centerY = width.toFloat() / 2
        canvas.drawCircle(centerX, centerY, width.toFloat() / 2, circlePaint)
        // Ascent is negative, so this centres the glyphs vertically. For example, ascent −15 and
        // descent 4 put the baseline at centerY + 5.5.
        canvas.drawText(text, centerX, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)

        val icon = BitmapDescriptorFactory.fromBitmap(bitmap)
        cache.put(text, icon)
        return icon
    }

    /**
     * Clustering decisions use the zoom from the last time the camera stopped, not the zoom during
     * a gesture.
     */
    override fun onCameraIdle() {
        currentZoomLevel = map.cameraPosition.zoom
    }

    /**
     * `&&` binds tighter than `||`. With a max zoom of 21: below 14, any cluster of 2 or more is
     * drawn as a cluster; below 19, only clusters of more than 10; at any zoom, clusters of more
     * than 15.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<ClusterMapItem>): Boolean {
        return currentZoomLevel < (maxZoomLevel - 7.0) && cluster.size > 1 ||
                currentZoomLevel < (maxZoomLevel - 2.0) && cluster.size > 10 ||
                cluster.size > 15
    }
}
