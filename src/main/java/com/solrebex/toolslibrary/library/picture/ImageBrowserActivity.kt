/*
 * Shows a list of image URLs full screen in a ViewPager2, opening at a chosen index. showActivity
 * prefixes every URL, and passes the list and start position as intent extras. onCreate reads the
 * extras back and gives the list to ImageAdapter. Each page is an ImageHolder whose spinner stays
 * visible until Glide reports success or failure for that page's URL.
 */
package com.solrebex.toolslibrary.library.picture

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.jalmedor.basiclib.R

/**
 * 图片浏览：pages through the given images full screen, starting at the tapped one. Each page
 * shows a progress spinner until Glide has loaded (or failed to load) its image.
 */
class ImageBrowserActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_URLS = "imageUrls"
        private const val EXTRA_POSITION = "position"

        /**
         * @param urlPrefix put in front of every entry of [urls]; "" when they are full URLs
         * @param position index of the image shown first
         */
        fun showActivity(context: Context, urls: List<String>, urlPrefix: String, position: Int) {
            val intent = Intent(context, ImageBrowserActivity::class.java)
            // Each entry is prefixed; for example, prefix img/ and entry a.png become img/a.png.
            intent.putStringArrayListExtra(EXTRA_URLS, ArrayList(urls.map { urlPrefix + it }))
            intent.putExtra(EXTRA_POSITION, position)
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or starting the activity
            // throws.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_imagebrowser)
        // A missing extra yields an empty list, so the pager shows no pages.
        val urls = intent.getStringArrayListExtra(EXTRA_URLS) ?: arrayListOf()
        val position = intent.getIntExtra(EXTRA_POSITION, 0)
        val pager = findViewById<ViewPager2>(R.id.imagebrowser_svp_pager)!!
        pager.adapter = ImageAdapter(urls)
        // false jumps straight to the page without a scroll animation.
        pager.setCurrentItem(position, false)
    }

    private class ImageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! calls require the item layout to contain both ids; otherwise holder creation
         * throws.
         */
        val imageView: ImageView = itemView.findViewById<ImageView>(R.id.image_brose_item_iv)!!
        val loading: ProgressBar = itemView.findViewById<ProgressBar>(R.id.image_brose_item_loading)!!
    }

    private class ImageAdapter(private val urls: List<String>) : RecyclerView.Adapter<ImageHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.image_brose_item, parent, false)
            return ImageHolder(view)
        }

        override fun getItemCount(): Int = urls.size

        override fun onBindViewHolder(holder: ImageHolder, position: Int) {
            // Holders are recycled, so the spinner hidden by an earlier load is shown again for
            // the new URL.
            holder.loading.visibility = View.VISIBLE
            // Glide.with(view) ties the request to the view's lifecycle, and into() cancels any
            // earlier request still pending on this ImageView.
            Glide.with(holder.imageView)
                .load(urls[position])
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // The spinner is hidden on failure as well, so it does not spin forever on
                        // a bad URL.
                        holder.loading.visibility = View.GONE
                        // Returning false lets Glide continue its normal failure handling on the
                        // target.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        holder.loading.visibility = View.GONE
                        // Returning false lets Glide set the loaded drawable into the ImageView
                        // itself.
                        return false
                    }
                })
                .into(holder.imageView)
        }
    }
}
