/*
 * Binds each GarbageCityModel row to a single TextView and colours the row whose code matches the
 * stored current city code. On a tap, it runs the supplied callback, stores the tapped city as
 * current and posts a CityUpdateEvent on the default EventBus.
 */
package com.tormeren.lajibranch.ui.recognition.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.lajibranch.R
import com.tormeren.lajibranch.city.CityUpdateEvent
import com.tormeren.lajibranch.helper.inflate
import com.tormeren.lajibranch.prefs.AppPrefs
import com.tormeren.lajibranch.model.CityModel
import com.tormeren.lajibranch.model.GarbageCityModel
import com.dratetia.libraries.clui.adapter.ItemViewBinder
import org.greenrobot.eventbus.EventBus

class CityAdapter(private val click: () -> Unit) :
    ItemViewBinder<CityAdapter.CityViewHolder, GarbageCityModel>() {

    override fun createViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
    ): CityViewHolder {
        val itemView = parent.inflate(R.layout.row_city_list_item)
        return CityViewHolder(itemView)
    }

    override fun bind(holder: CityViewHolder, city: GarbageCityModel) {
        holder.textView.text = city.city

        // 改变当前选中城市颜色
        if (city.code == AppPrefs.currentCityCode) {
            holder.textView.setTextColor(
                holder.itemView.context.resources
                    .getColor(R.color.cl_main_color)
            )
        } else {
            holder.textView.setTextColor(
                holder.itemView.context.resources
                    .getColor(R.color.cl_333_color)
            )
        }
        // The callback runs before the preferences are written, so anything it reads from AppPrefs
        // is still the previous city. The event is posted last, after both values are stored.
        holder.itemView.setOnClickListener {
            click()
            AppPrefs.currentCityCode = city.code
            AppPrefs.currentCity = city.city
            EventBus.getDefault().post(CityUpdateEvent(CityModel(city.city, city.code)))
        }
    }

    class CityViewHolder public constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        public val textView: TextView = itemView.findViewById<TextView>(R.id.tvContent)

    }


}
