/*
 * Builds the settings screen: the current city, feedback, two share rows, rating and two browser
 * pages. onCreateView inflates once and returns the same view on later calls, so initViews,
 * including the EventBus registration, and initLocationViewModel run once per fragment instance.
 * That single registration is paired with the unregister in onDestroy. The city label has two
 * writers, the activity-scoped CityViewModel's LiveData and CityUpdateEvent posts, and whichever
 * arrives last decides the text.
 */
package com.tormeren.lajibranch.ui.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.tormeren.lajibranch.R
import com.tormeren.lajibranch.app.stat
import com.tormeren.lajibranch.city.CityUpdateEvent
import com.tormeren.lajibranch.model.CityModel
import com.tormeren.lajibranch.ui.BaseFragment
import com.tormeren.lajibranch.ui.CommonBrowserActivity
import com.tormeren.lajibranch.ui.recognition.CitySelectActivity
import com.tormeren.lajibranch.viewmodel2.CityViewModel
import com.dratetia.support.courier.Courier
import com.dratetia.support.courier.CourierRequest
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SettingsFragment : BaseFragment() {

    private lateinit var contentView: View
    private lateinit var changeLocationLayout: RelativeLayout
    private lateinit var locationCityTextView: TextView
    private lateinit var feedbackLayout: RelativeLayout
    private lateinit var privacyProtocolLayout: RelativeLayout
    private lateinit var shareWechat: RelativeLayout
    private lateinit var evaluateUsLayout: RelativeLayout
    private lateinit var shareWechatMoments: RelativeLayout
    private lateinit var privacyUser: RelativeLayout
    private lateinit var tvAppname: TextView
    private lateinit var locationViewModel: CityViewModel

    private fun initLocationViewModel() {

        // Scoped to the activity, so every fragment of that activity shares one CityViewModel
        // and one current city.
        locationViewModel = ViewModelProviders
            .of(requireActivity())
            .get(CityViewModel::class.java)
        // Owned by the fragment, not its view lifecycle, which matches the view being kept for the
        // fragment's whole life; a null city shows a prompt text.
        locationViewModel.getCity().observe(this, object : Observer<CityModel> {
            override fun onChanged(cityModel: CityModel?) {
                if (cityModel != null) {
                    locationCityTextView.text = cityModel.name
                } else {
                    locationCityTextView.text = "请选择城市"
                }
            }
        })
        // Called after the observer is attached, so the refreshed city is delivered to the label.
        locationViewModel.refresh()
    }

    private fun initViews() {
        // EventBus throws when the same subscriber registers twice, so this must stay behind the
        // once-only guard in onCreateView.
        EventBus.getDefault().register(this)
        locationCityTextView = contentView.findViewById(R.id.tv_address)
        feedbackLayout = contentView.findViewById(R.id.feedback)
        changeLocationLayout = contentView.findViewById(R.id.rl_one)
        tvAppname = contentView.findViewById(R.id.tv_appname)
        privacyProtocolLayout = contentView.findViewById(R.id.privacy_protocol)
        evaluateUsLayout = contentView.findViewById(R.id.evaluate_us)
        shareWechat = contentView.findViewById(R.id.share_wechat)
        shareWechatMoments = contentView.findViewById(R.id.share_wechat_pp)
        privacyUser = contentView.findViewById(R.id.privacy_user)
        // Both agreement rows open in CommonBrowserActivity with the fragment's context; only the
        // page address differs.
        privacyUser.setOnClickListener { CommonBrowserActivity.launch(requireContext(), "https://links.example/user-agreement") }

        //分享到微信
        shareWechat.setOnClickListener { shareApp() }
        //分享到朋友圈
        shareWechatMoments.setOnClickListener { shareApp() }

        tvAppname.text = resources.getString(R.string.app_name)

        changeLocationLayout.setOnClickListener { v ->
            this@SettingsFragment.stat("100_shezhi", "切换城市")
            CitySelectActivity.start(v.context as Activity)
        }
        feedbackLayout.setOnClickListener { v ->
            this@SettingsFragment.stat("100_shezhi", "意见反馈")
            // The feedback screen is reached through Courier by group and path strings, carrying
            // this bundle as its extras.
            val bundle = Bundle()
            bundle.putString("categoryId", "900")
            Courier.getInstance().navigate(
                this@SettingsFragment.context,
                CourierRequest.Builder()
                    .withGroup("fillFeedback")
                    .withPath("clfeedback")
                    .withExtras(bundle)
                    .build()
            )
        }
        evaluateUsLayout.setOnClickListener {
            this@SettingsFragment.stat("100_shezhi", "给个好评")
            // Rating only records the click and shows a thank-you toast; nothing else is opened.
            Toast.makeText(context, "感谢您的支持", Toast.LENGTH_SHORT).show()
        }
        privacyProtocolLayout.setOnClickListener { v ->
            this@SettingsFragment.stat("100_shezhi", "隐私协议")
            CommonBrowserActivity.launch(requireContext(), "https://links.example/privacy-policy")
        }
    }

    private fun shareApp() {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, "${getString(R.string.app_name)}快去下载吧")
        // Through activity?., the share does nothing while the fragment has no activity;
        // createChooser shows the app picker on every tap.
        activity?.startActivity(Intent.createChooser(shareIntent, getString(R.string.app_name)))
    }

    /**
     * Writes the event's city straight to the label without updating CityViewModel, so the view
     * model may still hold the earlier city.
     */
    @Subscribe
    fun onEvent(event: CityUpdateEvent) {
        locationCityTextView.text = event.cityModel.name
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A later onCreateView, such as when returning from the back stack, returns the kept view,
        // so listeners are not attached a second time.
        if (!this::contentView.isInitialized) {
            contentView = inflater.inflate(R.layout.fragment_setting, container, false)
            initViews()
            initLocationViewModel()

        }
        return contentView

    }

    override fun onResume() {
        super.onResume()
        // hideKeyboard runs on every resume, including when returning from the city picker or the
        // browser.
        hideKeyboard()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistered in onDestroy rather than onDestroyView, because the view and its
        // subscription are kept until the fragment itself is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
