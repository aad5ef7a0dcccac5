package com.quamelin.quamelin.activity.main

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.quamelin.quamelin.R
import com.quamelin.quamelin.activity.base.BaseActivity
import com.quamelin.quamelin.databinding.ActivityMainTabBarBinding
import com.quamelin.quamelin.fragment.HomeFragment
import com.quamelin.quamelin.fragment.MeFragment
import com.quamelin.quamelin.manager.AppEvent
import com.quamelin.quamelin.manager.EventManager

class MainTabBarActivity : BaseActivity() {
    private lateinit var binding: ActivityMainTabBarBinding

    private val titles = arrayOf(R.string.mainTabBar_home, R.string.mainTabBar_me)

    private val normalIcons = arrayOf(
        R.mipmap.icon_home_normal,
        R.mipmap.icon_me_normal
    )

    private val selectedIcons = arrayOf(
        R.mipmap.icon_home_selected,
        R.mipmap.icon_me_selected
    )

    /**
     * The order here must match titles, normalIcons and selectedIcons, because tab N opens
     * fragments[N] and uses the icons and title at index N.
     */
    val fragments: List<Fragment> = listOf(HomeFragment(), MeFragment())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainTabBarBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyBottomInsets(binding.tabBarLayout, true)
        setupViewPagerAndTabs()
    }

    private fun setupViewPagerAndTabs() {
        // With two fragments this is 1, so both pages stay attached. A single fragment would give
        // 0, which ViewPager2 rejects.
        binding.viewPager.offscreenPageLimit = fragments.size - 1
        // Swiping is off, so pages change only through the tab clicks below.
        binding.viewPager.isUserInputEnabled = false

        binding.viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = fragments.size
            override fun createFragment(position: Int): Fragment = fragments[position]
        }

        for (index in titles.indices) {
            val tab = binding.tabLayout.newTab()

            val itemView = LayoutInflater.from(this)
                .inflate(R.layout.item_main_tab, null)

            val iconImageView = itemView.findViewById<ImageView>(R.id.icon_image_view)
            val titleTextView = itemView.findViewById<TextView>(R.id.title_text_view)

            iconImageView.setImageResource(normalIcons[index])
            titleTextView.setText(titles[index])

            tab.customView = itemView
            binding.tabLayout.addTab(tab)
        }

        for (index in 0 until binding.tabLayout.tabCount) {
            val tab = binding.tabLayout.getTabAt(index)
            tab?.customView?.setOnClickListener {
                // Passing false jumps straight to the page instead of animating across.
                binding.viewPager.setCurrentItem(index, false)
            }
            // A long press also switches tabs. Returning true consumes it, so the tab's default
            // long-press handling does not run.
            tab?.customView?.setOnLongClickListener {
                binding.viewPager.setCurrentItem(index, false)
                true
            }
        }

        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                updateTabSelection(position)
            }
        })

        // This marks the first tab as selected and posts the selection event right away, before
        // any page callback arrives.
        updateTabSelection(0)
    }

    private fun updateTabSelection(selectedPosition: Int) {
        // The event is posted on every call, including repeats for the same position.
        EventManager.post(AppEvent.MainTabBarSelectionChanged(selectedPosition))
        for (index in 0 until binding.tabLayout.tabCount) {
            val tab = binding.tabLayout.getTabAt(index) ?: continue
            val iconImageView = tab.customView?.findViewById<ImageView>(R.id.icon_image_view)
            val titleTextView = tab.customView?.findViewById<TextView>(R.id.title_text_view)

            if (index == selectedPosition) {
                iconImageView?.setImageResource(selectedIcons[index])
                titleTextView?.setTextColor(getColor(R.color.tab_title_selected))
            } else {
                iconImageView?.setImageResource(normalIcons[index])
                titleTextView?.setTextColor(getColor(R.color.tab_title_normal))
            }
        }
    }

    /** The home tab scans for the toy once the Bluetooth permissions are answered. */
    override fun onBluetoothPermissionResult(granted: Boolean) {
        (fragments[0] as HomeFragment).onBluetoothPermissionResult(granted)
    }
}
