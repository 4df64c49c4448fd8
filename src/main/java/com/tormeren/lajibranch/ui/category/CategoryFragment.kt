/*
 * Shows garbage items in a two-column grid under four category tabs, and keeps the highlighted tab
 * in step with the list. onCreateView builds the view once and keeps it, so the view lookups, the
 * EventBus registration and the LiveData observers run once per fragment instance. initViews must
 * run before observeViewModels because it creates the view model and the adapter that the
 * observers use. The view model's garbage list feeds the adapter, while its menu is stored in
 * menuTypes, whose startPosition values mark where each tab's section begins. Scrolling and tab
 * clicks both go through selectCategory, and a CityUpdateEvent from EventBus makes the view model
 * refresh.
 */
package com.tormeren.lajibranch.ui.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormeren.lajibranch.R
import com.tormeren.lajibranch.base.ChangeObserver
import com.tormeren.lajibranch.city.CityUpdateEvent
import com.tormeren.lajibranch.model.DBGarbageModel
import com.tormeren.lajibranch.model.TypeEnumModel
import com.tormeren.lajibranch.ui.BaseFragment
import com.tormeren.lajibranch.ui.adapter.GarbageAdapter
import com.tormeren.lajibranch.viewmodel2.CategoryViewModel
import com.dratetia.support.util.display.DensityUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class CategoryFragment : BaseFragment() {

    /**
     * Assigned partway through initViews, scoped to this fragment; observeViewModels and onEvent
     * both read it, so observeViewModels may only be called after initViews.
     */
    private lateinit var viewModel: CategoryViewModel
    private lateinit var listAdapter: GarbageAdapter
    private lateinit var recyclerView: RecyclerView
    /**
     * Tappable tab containers; each click listener scrolls the list to its section and selects its
     * tab.
     */
    private lateinit var rlRecyclableGarbage: ConstraintLayout
    private lateinit var rlHarmfulGarbage: ConstraintLayout
    private lateinit var rlWetGarbage: ConstraintLayout
    private lateinit var rlDryGarbage: ConstraintLayout
    /**
     * Icon frames inside the tabs; selectCategory gives the chosen one iv_select_bg and 60dp
     * sides, and the rest iv_normal_bg and 50dp sides.
     */
    private lateinit var recyclableGarbage: RelativeLayout
    private lateinit var harmfulGarbage: RelativeLayout
    private lateinit var wetGarbage: RelativeLayout
    private lateinit var dryGarbage: RelativeLayout
    private lateinit var tvDryGarbage: TextView
    private lateinit var tvWetGarbage: TextView
    private lateinit var tvHarmfulGarbage: TextView
    private lateinit var tvRecyclableGarbage: TextView
    /**
     * Marker under each tab; only the selected tab's marker is VISIBLE, and the others are
     * INVISIBLE, so they still take up their space and the tabs do not shift.
     */
    private lateinit var ivDryTriangle: ImageView
    private lateinit var ivWetTriangle: ImageView
    private lateinit var ivHarmfulTriangle: ImageView
    private lateinit var ivRecyclableTriangle: ImageView
    /**
     * selectCategory sets the selected tab's icon to 45dp square and the others to 30dp; ivImageR
     * goes with the first tab, and ivImageH, ivImageW and ivImageD go with the second to fourth.
     */
    private lateinit var ivImageR: ImageView
    private lateinit var ivImageH: ImageView
    private lateinit var ivImageW: ImageView
    private lateinit var ivImageD: ImageView
    /**
     * Background strip whose colour follows the tab: blue, red, recognition_bg or black_ll for
     * indices 0 to 3.
     */
    private lateinit var llBg: LinearLayout

    /**
     * Tab indices double as positions in menuTypes, because startOf(i) reads menuTypes[i], so the
     * menu must list its types in this tab order.
     */
    private var recyclableIndex = 0
    val harmfulIndex = 1
    val wetIndex = 2
    val dryIndex = 3
    /**
     * Holds the tab last painted; 4 matches none of the four indices.
     */
    private var selectedIndex = 4

    /**
     * Two spans wide; the spanSizeLookup in initViews decides whether an item fills a row or
     * shares it.
     */
    lateinit var layoutManager: GridLayoutManager

    /**
     * Kept across onCreateView calls, so the view, its listeners and its observers are set up only
     * once and last as long as the fragment instance.
     */
    private lateinit var baseView: View
    private var firstLoad: Boolean = true
    /**
     * Empty until the menu LiveData emits. While it is empty, startOf returns Int.MAX_VALUE for
     * every tab, so any non-negative first visible position selects the first tab.
     */
    private var menuTypes: List<TypeEnumModel> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // isInitialized on the lateinit field tells a first creation from a later one; later calls
        // hand back the same view, with the tab styling selectCategory last applied.
        if (!this::baseView.isInitialized) {
            baseView = inflater.inflate(R.layout.fragment_category, container, false)
            initViews()
            // Must follow initViews, which assigns the viewModel and listAdapter that these
            // observers use.
            observeViewModels()
        }
        return baseView
    }

    private fun observeViewModels() {
        // The fragment itself is the lifecycle owner; because baseView is cached, these observers
        // are added once and are removed only when the fragment is destroyed.
        viewModel.getMenu().observe(this, ChangeObserver {
            // Only stored: the menu is consulted by startOf on the next scroll or click, and its
            // arrival does not restyle the tabs.
            menuTypes = it
        })
        viewModel.getGarbageList().observe(this, ChangeObserver {
            // The list mixes type headers and garbage entries, which the span lookup tells apart
            // by class.
            listAdapter.setItems(it)
        })
    }

    private fun initViews() {
        // Runs only on the first onCreateView, so there is one registration per fragment instance;
        // onDestroy undoes it.
        EventBus.getDefault().register(this)
        recyclerView = baseView.findViewById(R.id.category_recycler_view)
        rlRecyclableGarbage = baseView.findViewById(R.id.rl_recyclable_garbage)
        rlHarmfulGarbage = baseView.findViewById(R.id.rl_harmfun_garbage)
        rlWetGarbage = baseView.findViewById(R.id.rl_wet_garbage)
        rlDryGarbage = baseView.findViewById(R.id.rl_dry_garbage)
        recyclableGarbage = baseView.findViewById(R.id.recyclable_garbage)
        harmfulGarbage = baseView.findViewById(R.id.harmfun_garbage)
        wetGarbage = baseView.findViewById(R.id.wet_garbage)
        dryGarbage = baseView.findViewById(R.id.dry_garbage)
        tvDryGarbage = baseView.findViewById(R.id.tv_dry_garbage)
        tvWetGarbage = baseView.findViewById(R.id.tv_wet_garbage)
        tvHarmfulGarbage = baseView.findViewById(R.id.tv_harmfun_garbage)
        tvRecyclableGarbage = baseView.findViewById(R.id.tv_recyclable_garbage)
        ivDryTriangle = baseView.findViewById(R.id.iv_dry_triangle)
        ivWetTriangle = baseView.findViewById(R.id.iv_wet_triangle)
        ivHarmfulTriangle = baseView.findViewById(R.id.iv_harmfun_triangle)
        ivRecyclableTriangle = baseView.findViewById(R.id.iv_recyclable_triangle)
        ivImageR = baseView.findViewById(R.id.iv_image_r)
        ivImageH = baseView.findViewById(R.id.iv_image_h)
        ivImageW = baseView.findViewById(R.id.iv_image_w)
        ivImageD = baseView.findViewById(R.id.iv_image_d)
        llBg = baseView.findViewById(R.id.ll_bg)

        // Created before the layout manager, because the span lookup calls into it for every
        // position.
        listAdapter = GarbageAdapter(requireActivity())

        layoutManager = GridLayoutManager(activity, 2)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // A TypeEnumModel header spans both columns and stands alone on its row, a
                // DBGarbageModel takes one column so two share a row, and any other class gets the
                // full row. For example, a header followed by three garbage items lays out as rows
                // of 1, 2 and 1 items.
                val clazz = listAdapter.getItemClass(listAdapter.getItem(position))
                return if (clazz == TypeEnumModel::class.java) {
                    2 // 显示1个item
                } else if (clazz == DBGarbageModel::class.java) {
                    1 // 显示2个item
                } else {
                    2
                }
            }
        }

        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = listAdapter

        // refresh starts the loads right away; LiveData hands its latest value to an observer when
        // it becomes active, so results set before observeViewModels runs still reach it.
        viewModel = ViewModelProviders.of(this).get(CategoryViewModel::class.java)
        viewModel.refresh()

        if (recyclerView.layoutManager is GridLayoutManager) {
            layoutManager = recyclerView.layoutManager as GridLayoutManager
            // Keeps the highlighted tab in step with manual scrolling, reading positions through
            // the layoutManager field.
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Maps the first visible adapter position to a tab: each band runs from a
                    // type's header (its startPosition in the menu) to the next type's header.
                    val index: Int = layoutManager.findFirstVisibleItemPosition()
                    // With menu starts of 0, 12, 20 and 31, a first visible position of 15 falls
                    // in 12 until 20 and selects the second tab, and 40 selects the fourth. The
                    // first band always starts at 0, whatever the first type's startPosition. A
                    // position of -1, returned when nothing is shown, matches no branch and leaves
                    // the tab as is. Repeated calls within one band do nothing, because
                    // selectCategory returns early on the current index.
                    if(index in 0 until startOf(harmfulIndex)){
                        selectCategory(getRecyclableIndex())
                    }else if(index in startOf(harmfulIndex) until startOf(wetIndex)){
                        selectCategory(harmfulIndex)
                    }else if(index in startOf(wetIndex) until startOf(dryIndex)){
                        selectCategory(wetIndex)
                    }else if(index >= startOf(dryIndex)){
                        selectCategory(dryIndex)
                    }
                }
            })
        }

        // Applies the first tab's styling at once; because selectedIndex starts at 4, the
        // same-index check does not skip this call.
        selectCategory(recyclableIndex)

        rlRecyclableGarbage.setOnClickListener {
            // scrollToPosition only needs to make position 0 visible, which puts the list at its
            // start, and the first tab's scroll band always begins there.
            layoutManager.scrollToPosition(0)
            selectCategory(getRecyclableIndex())
        }

        rlHarmfulGarbage.setOnClickListener {
            // The type's header is brought to the top, so the scroll that follows keeps the tab
            // this click selects.
            layoutManager.scrollToPositionWithOffset(startOf(harmfulIndex), 0)
            selectCategory(harmfulIndex)
        }

        rlWetGarbage.setOnClickListener {
            layoutManager.scrollToPositionWithOffset(startOf(wetIndex), 0)
            selectCategory(wetIndex)
        }

        rlDryGarbage.setOnClickListener {
            layoutManager.scrollToPositionWithOffset(startOf(dryIndex), 0)
            selectCategory(dryIndex)
        }
    }

    /**
     * Restyles all four tabs for the chosen index: the strip colour, the frame background and
     * size, the icon size, the label colour (blue when chosen, white otherwise) and label
     * background, and the marker visibility. It returns at once if the index is already selected,
     * so the frequent calls from onScrolled do no work.
     */
    fun selectCategory(index: Int) {
        if (index==selectedIndex) {
            return
        }
        if (index == recyclableIndex) {
            llBg.background = resources.getDrawable(R.color.blue)
            recyclableGarbage.background = resources.getDrawable(R.drawable.iv_select_bg)
            harmfulGarbage.background = resources.getDrawable(R.drawable.iv_normal_bg)
            wetGarbage.background = resources.getDrawable(R.drawable.iv_normal_bg)
            dryGarbage.background = resources.getDrawable(R.drawable.iv_normal_bg)
            // ConstraintLayout.LayoutParams.PARENT_ID is 0, so startToStart and endToEnd of 0 tie
            // both edges to the parent and centre the frame horizontally.
            var params: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(
                    DensityUtil.dp2px(60f),
                    DensityUtil.dp2px(60f)
            )
            params.startToStart = 0
            params.endToEnd = 0
            var normalParams: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(DensityUtil.dp2px(50f), DensityUtil.dp2px(50f))
            normalParams.startToStart = 0
            normalParams.endToEnd = 0
            recyclableGarbage.layoutParams = params
            harmfulGarbage.layoutParams = normalParams
            wetGarbage.layoutParams = normalParams
            dryGarbage.layoutParams = normalParams
            ivImageR.layoutParams = RelativeLayout.LayoutParams(DensityUtil.dp2px(45f), DensityUtil.dp2px(45f))
            ivImageH.layoutParams = RelativeLayout.LayoutParams(DensityUtil.dp2px(30f), DensityUtil.dp2px(30f))
            ivImageW.layoutParams = RelativeLayout.LayoutParams(DensityUtil.dp2px(30f), DensityUtil.dp2px(30f))
            ivImageD.layoutParams = RelativeLayout.LayoutParams(DensityUtil.dp2px(30f), DensityUtil.dp2px(30f))
            tvRecyclableGarbage.setTextColor(resources.getColor(R.color.blue))
            tvHarmfulGarbage.setTextColor(resources.getColor(R.color.white))
            tvWetGarbage.setTextColor(resources.getColor(R.color.white))
            tvDryGarbage.setTextColor(resources.getColor(R.color.white))
            tvRecyclableGarbage.background = resources.getDrawable(R.drawable.tv_select_bg)
            tvHarmfulGarbage.background = resources.getDrawable(R.drawable.tv_normal)
            tvWetGarbage.background = resources.getDrawable(R.drawable.tv_normal)
            tvDryGarbage.background = resources.getDrawable(R.drawable.tv_normal)
            ivRecyclableTriangle.visibility=View.VISIBLE
            ivHarmfulTriangle.visibility=View.INVISIBLE
            ivWetTriangle.visibility=View.INVISIBLE
            ivDryTriangle.visibility=View.INVISIBLE
        } else if (index == harmfulIndex) {
            llBg.background = resources.getDrawable(R.color.red)
            recyclableGarbage.background = resources.getDrawable(R.drawable.iv_normal_bg)
            harmfulGarbage.background = resources.getDrawable(R.drawable.iv_select_bg)
            wetGarbage.background = resources.getDrawable(R.drawable.iv_normal_bg)
            dryGarbage.background = resources.getDrawable(R.drawable.iv_normal_bg)
            var params: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(DensityUtil.dp2px(60f), DensityUtil.dp2px(60f))
            params.startToStart = 0
            params.endToEnd = 0
            var normalParams: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(DensityUtil.dp2px(50f), DensityUtil.dp2px(50f))
            normalParams.startToStart = 0
            normalParams.endToEnd = 0
            recyclableGarbage.layoutParams = normalParams
            harmfulGarbage.layoutParams = params
            wetGarbage.layoutParams = normalParams
            dryGarbage.layoutParams = normalParams
            ivImageR.layoutParams = RelativeLayout.LayoutParams(DensityUtil.dp2px(30f), DensityUtil.dp2px(30f))
            ivImageH.layoutParams = RelativeLayout.LayoutParams(DensityUtil.dp2px(45f), DensityUtil.dp2px(45f))
            ivImageW.layoutParams = RelativeLayout.LayoutParams(DensityUtil.dp2px(30f), DensityUtil.dp2px(30f))
            ivImageD.layoutParams = RelativeLayout.LayoutParams(DensityUtil.dp2px(30f), DensityUtil.dp2px(30f))
            tvRecyclableGarbage.setTextColor(resources.getColor(R.color.white))
            tvHarmfulGarbage.setTextColor(resources.getColor(R.color.blue))
            tvWetGarbage.setTextColor(resources.getColor(R.color.white))
            tvDryGarbage.setTextColor(resources.getColor(R.color.white))
            tvRecyclableGarbage.background = resources.getDrawable(R.drawable.tv_normal)
            tvHarmfulGarbage.background = resources.getDrawable(R.drawable.tv_select_bg)
            tvWetGarbage.background = resources.getDrawable(R.drawable.tv_normal)
            tvDryGarbage.background = resources.getDrawable(R.drawable.tv_normal)
            ivRecyclableTriangle.visibility=View.INVISIBLE
            ivHarmfulTriangle.visibility=View.VISIBLE
            ivWetTriangle.visibility=View.INVISIBLE
            ivDryTriangle.visibility=View.INVISIBLE
        } else if (index == wetIndex) {
            llBg.background = resources.getDrawable(R.color.recognition_bg)
            recyclableGarbage.background = resources.getDrawable(R.drawable.iv_normal_bg)
            harmfulGarbage.background = resources.getDrawable(R.drawable.iv_normal_bg)
            wetGarbage.background = resources.getDrawable(R.drawable.iv_select_bg)
            dryGarbage.background = resources.getDrawable(R.drawable.iv_normal_bg)
            var params: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(DensityUtil.dp2px(60f), DensityUtil.dp2px(60f))
            params.startToStart = 0
            params.endToEnd = 0
            var normalParams: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(DensityUtil.dp2px(50f), DensityUtil.dp2px(50f))
            normalParams.startToStart = 0
            normalParams.endToEnd = 0
            recyclableGarbage.layoutParams = normalParams
            harmfulGarbage.layoutParams = normalParams
            wetGarbage.layoutParams = params
            dryGarbage.layoutParams = normalParams
            ivImageR.layoutParams = RelativeLayout.LayoutParams(DensityUtil.dp2px(30f), DensityUtil.dp2px(30f))
            ivImageH.layoutParams = RelativeLayout.LayoutParams(DensityUtil.dp2px(30f), DensityUtil.dp2px(30f))
            ivImageW.layoutParams = RelativeLayout.LayoutParams(DensityUtil.dp2px(45f), DensityUtil.dp2px(45f))
            ivImageD.layoutParams = RelativeLayout.LayoutParams(DensityUtil.dp2px(30f), DensityUtil.dp2px(30f))
            tvRecyclableGarbage.setTextColor(resources.getColor(R.color.white))
            tvHarmfulGarbage.setTextColor(resources.getColor(R.color.white))
            tvWetGarbage.setTextColor(resources.getColor(R.color.blue))
            tvDryGarbage.setTextColor(resources.getColor(R.color.white))
            tvRecyclableGarbage.background = resources.getDrawable(R.drawable.tv_normal)
            tvHarmfulGarbage.background = resources.getDrawable(R.drawable.tv_normal)
            tvWetGarbage.background = resources.getDrawable(R.drawable.tv_select_bg)
            tvDryGarbage.background = resources.getDrawable(R.drawable.tv_normal)
            ivRecyclableTriangle.visibility=View.INVISIBLE
            ivHarmfulTriangle.visibility=View.INVISIBLE
            ivWetTriangle.visibility=View.VISIBLE
            ivDryTriangle.visibility=View.INVISIBLE
        } else if (index == dryIndex) {
            llBg.background = resources.getDrawable(R.color.black_ll)
            recyclableGarbage.background = resources.getDrawable(R.drawable.iv_normal_bg)
            harmfulGarbage.background = resources.getDrawable(R.drawable.iv_normal_bg)
            wetGarbage.background = resources.getDrawable(R.drawable.iv_normal_bg)
            dryGarbage.background = resources.getDrawable(R.drawable.iv_select_bg)
            var params: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(DensityUtil.dp2px(60f), DensityUtil.dp2px(60f))
            params.startToStart = 0
            params.endToEnd = 0
            var normalParams: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(DensityUtil.dp2px(50f), DensityUtil.dp2px(50f))
            normalParams.startToStart = 0
            normalParams.endToEnd = 0
            recyclableGarbage.layoutParams = normalParams
            harmfulGarbage.layoutParams = normalParams
            wetGarbage.layoutParams = normalParams
            dryGarbage.layoutParams = params
            ivImageR.layoutParams = RelativeLayout.LayoutParams(DensityUtil.dp2px(30f), DensityUtil.dp2px(30f))
            ivImageH.layoutParams = RelativeLayout.LayoutParams(DensityUtil.dp2px(30f), DensityUtil.dp2px(30f))
            ivImageW.layoutParams = RelativeLayout.LayoutParams(DensityUtil.dp2px(30f), DensityUtil.dp2px(30f))
            ivImageD.layoutParams = RelativeLayout.LayoutParams(DensityUtil.dp2px(45f), DensityUtil.dp2px(45f))
            tvRecyclableGarbage.setTextColor(resources.getColor(R.color.white))
            tvHarmfulGarbage.setTextColor(resources.getColor(R.color.white))
            tvWetGarbage.setTextColor(resources.getColor(R.color.white))
            tvDryGarbage.setTextColor(resources.getColor(R.color.blue))
            tvRecyclableGarbage.background = resources.getDrawable(R.drawable.tv_normal)
            tvHarmfulGarbage.background = resources.getDrawable(R.drawable.tv_normal)
            tvWetGarbage.background = resources.getDrawable(R.drawable.tv_normal)
            tvDryGarbage.background = resources.getDrawable(R.drawable.tv_select_bg)
            ivRecyclableTriangle.visibility=View.INVISIBLE
            ivHarmfulTriangle.visibility=View.INVISIBLE
            ivWetTriangle.visibility=View.INVISIBLE
            ivDryTriangle.visibility=View.VISIBLE
        }
        // Stored after the branches, so even an index that no branch matched, which changes no
        // view, becomes the one the early-return check compares against.
        selectedIndex = index
    }

    /**
     * Returns the first tab's index; onScrolled and the first tab's click listener call it.
     */
    fun getRecyclableIndex(): Int {
        return recyclableIndex
    }

    /**
     * The list position of the type's header; a type the menu lacks starts past the end.
     */
    private fun startOf(index: Int): Int = menuTypes.getOrNull(index)?.startPosition ?: Int.MAX_VALUE


    /**
     * EventBus finds this method by its annotation once initViews has registered the fragment. No
     * threadMode is given, so EventBus runs it on the thread that posts the event.
     */
    @Subscribe
    fun onEvent(event: CityUpdateEvent) {
        // A city change reloads the list and, through the menu, the scroll bands.
        viewModel.refresh()
    }

    /**
     * Unregisters here rather than in onDestroyView because the cached view, and the registration
     * made along with it, outlive a view teardown. The isRegistered check skips the call when
     * initViews never ran.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

}
