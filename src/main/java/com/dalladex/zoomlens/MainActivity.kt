/*
 * Hosts the app's navigation shell. On creation it applies a saved font scale, prepares the
 * storage singletons, then inflates the layout and binds the bottom bar to the nav controller.
 * navigateToDestination relies on that controller and binding, so it does nothing until onCreate
 * has set them.
 */
package com.dalladex.zoomlens

import android.content.Context
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.dalladex.zoomlens.core.storage.StorageManager
import com.dalladex.zoomlens.data.ralderia.RaldeRiaStorage
import com.dalladex.zoomlens.data.medication.MedicationStorage
import com.dalladex.zoomlens.databinding.ActivityMainBinding
import com.tencent.mmkv.MMKV

class MainActivity : AppCompatActivity() {

    lateinit var binding: ActivityMainBinding
    lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        val sp = getSharedPreferences("zoomhelper_prefs", Context.MODE_PRIVATE)
        val userScale = sp.getFloat("font_user_scale", 1f)
        // A stored scale of exactly 1 is the default and is skipped. Other values are written to
        // system settings only with write permission, any failure is ignored, and all of this runs
        // before super.onCreate and layout inflation.
        if (userScale != 1f && Settings.System.canWrite(this)) {
            try { Settings.System.putFloat(contentResolver, Settings.System.FONT_SCALE, userScale) } catch (_: Exception) {}
        }
        super.onCreate(savedInstanceState)
        
        // 初始化存储管理器（用于统一存储管理）
        StorageManager.appContext = applicationContext
        
        // 初始化用药记录存储
        RaldeRiaStorage.init(this)
        // 初始化药品用药计划 MMKV 存储
        if (MedicationStorage.store == null) {
            // The null check limits MMKV setup to the first onCreate, so a recreated activity
            // reuses the existing store.
            MMKV.initialize(applicationContext)
            MedicationStorage.store = MMKV.mmkvWithID("medication_schedule_storage")
        }
        
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Throws if nav_host_fragment is missing or is not a NavHostFragment.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = navHostFragment.navController
        binding.bottomNav.setupWithNavController(navController)
        
        // 设置软键盘模式，让键盘作为悬浮遮挡层，不改变布局大小
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // 当窗口获得焦点时，让布局延伸到状态栏下方
        if (hasFocus) {
            // Reapplied each time focus is gained, so the stable fullscreen layout flags come back
            // whenever the window regains focus.
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
    }

    fun navigateToDestination(@IdRes destId: Int) {
        if (!::navController.isInitialized) return
        val options = NavOptions.Builder()
            .setLaunchSingleTop(true)
            .setRestoreState(true)
            .setPopUpTo(navController.graph.startDestinationId, false, true)
            .build()
        navController.navigate(destId, null, options)
        // Update bottom nav selection to match target
        binding.bottomNav.menu.findItem(destId)?.isChecked = true
    }
}
