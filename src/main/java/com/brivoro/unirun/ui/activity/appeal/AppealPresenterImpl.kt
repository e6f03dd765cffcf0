/*
 * Runs a sign-in appeal screen: the constructor wires the views, keeps a photo list for the
 * adapter, draws a 200 m geofence circle around the stored sign-in point and, once location
 * permission is granted, shows the user's live position on an AMap map. Submitting works in
 * stages. The submit click compresses each picked photo and passes multipart parts to
 * AppealModelImpl.uploadFile. uploadSuccess turns a list of picture strings plus stored sign-in
 * data, the latest fix and the reason text into a SignAppealBody for signApply. appealSuccess then
 * leaves the screen, and onDestroy releases the map, fence and location client.
 */
package com.brivoro.unirun.ui.activity.appeal

import android.Manifest
import android.graphics.BitmapFactory
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.amap.api.fence.GeoFence
import com.amap.api.fence.GeoFenceClient
import com.amap.api.fence.GeoFenceListener
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.location.DPoint
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.huantansheng.easyphotos.EasyPhotos
import com.huantansheng.easyphotos.models.album.entity.Photo
import com.brivoro.unirun.R
import com.brivoro.unirun.UnirunApplication
import com.brivoro.unirun.entities.SignInTf
import com.brivoro.unirun.network.body.SignAppealBody
import com.brivoro.unirun.ui.activity.signin.SignInActivity
import com.brivoro.unirun.ui.adapters.AppealAdapter
import com.brivoro.unirun.utils.GlideEngine
import com.brivoro.unirun.utils.PreUtil
import com.tbruyelle.rxpermissions2.RxPermissions
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import id.zelory.compressor.Compressor
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

class AppealPresenterImpl(override val context: RxAppCompatActivity) : AppealInterface.AppealPresenter, GeoFenceListener {

    /**
     * Only errorCode 0 leads to drawing; any other code is dropped with no message, so the map
     * simply shows no fence.
     */
    override fun onGeoFenceCreateFinished(geoFenceList: List<GeoFence>, errorCode: Int, customId: String) {
        if (errorCode == 0) {
            drawFence2Map(geoFenceList)
        }
    }

    /**
     * Drawing runs on a new thread per callback, and any Throwable raised while adding circles is
     * caught and discarded, so the remaining fences in the list are then skipped without notice.
     */
    private fun drawFence2Map(fenceList: List<GeoFence>) {
        object : Thread() {
            override fun run() {
                try {
                    synchronized(Any()) {
                        if (fenceList.isEmpty()) {
                            return
                        }
                        for (fence in fenceList) {
                            drawCircle(fence)
                        }
                    }
                } catch (throwable: Throwable) {
                }

            }
        }.start()
    }

    /**
     * The circle has a fully transparent, zero-width stroke and an orange fill with alpha 102 of
     * 255, about 40% opaque, so only the shaded area is visible.
     */
    private fun drawCircle(fence: GeoFence) {
        // 初始化圆心
        val center = LatLng(fence.center.latitude, fence.center.longitude)
        mAMap?.addCircle(
                //绘制一个圆形
                CircleOptions()
                        .center(center)
                        .radius(fence.radius.toDouble())
                        .strokeColor(Color.argb(0, 0, 0, 0))
                        .fillColor(Color.argb(102, 245, 124, 0))
                        .strokeWidth(0f))
        //显示范围
        val builder = LatLngBounds.Builder()
        builder.include(center)
    }

    /**
     * Stays null until initLocation runs after permission is granted; until then drawCircle and
     * the location listener call it through ?. and do nothing.
     */
    private var mAMap: AMap? = null
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null
    private var marker: Marker? = null
    /**
     * Created on first use and given this presenter, so the model can call back into uploadSuccess
     * and appealSuccess.
     */
    val modelImpl by lazy { AppealModelImpl(this) }
    private var currentLocation: AMapLocation? = null
    /**
     * Backs the adapter; besides real picks it may hold a placeholder Photo whose path is null,
     * which the submit handler filters out.
     */
    val selectedPhotoList = ArrayList<Photo>()
    private val rxPermissions by lazy { RxPermissions(context) }
    private var resultPaths = arrayListOf<String>()
    private var parts = mutableListOf<MultipartBody.Part>()
    var mAppealAdapter: AppealAdapter? = null
    /**
     * Read from preferences at construction; null when nothing is stored, and later reads fall
     * back to nulls or 0.0 coordinates.
     */
    private var mSignInTf: SignInTf? = null
    private var fenceClient: GeoFenceClient? = null

    init {
        mSignInTf = PreUtil("sp_name_app").getValue("sp_sign_in_if", SignInTf::class, null) as SignInTf?
        mAppealAdapter = AppealAdapter(selectedPhotoList)
        context.find<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        context.find<RecyclerView>(R.id.recycler_view).adapter = mAppealAdapter

        val resultPhotos = mutableListOf<Photo>()
        // Placeholder entry with a null path, kept in resultPhotos so it can be restored whenever
        // the list becomes empty.
        val photo = Photo(null, null, 0L, 0, 0, 0L, null)
        resultPhotos.add(photo)
        selectedPhotoList.clear()
        selectedPhotoList.addAll(resultPhotos)
        mAppealAdapter?.notifyDataSetChanged()


        mAppealAdapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View, position: Int) {
                if (view.id == R.id.iv_add) {
                    // The album allows 4 minus the current list size, e.g. only the placeholder
                    // present gives 4 - 1 = 3 more photos; results arrive under request code 101
                    // outside this class.
                    EasyPhotos.createAlbum(context, true, GlideEngine.getInstance())
                            .setFileProviderAuthority(context.packageName + ".fileProvider")
                            .setCount(4 - selectedPhotoList.size)
                            .start(101)
                } else if (view.id == R.id.iv_del) {
                    // Removes by adapter position, so positions must match selectedPhotoList
                    // indexes one to one.
                    selectedPhotoList.removeAt(position)
                    mAppealAdapter?.notifyDataSetChanged()
                    // Deleting the last entry refills the list from resultPhotos, so the adapter
                    // never shows an empty list.
                    if (selectedPhotoList.size == 0) {
                        selectedPhotoList.clear()
                        selectedPhotoList.addAll(resultPhotos)
                        mAppealAdapter?.notifyDataSetChanged()
                    }
                }
            }
        })

        context.find<ImageView>(R.id.ic_back).setOnClickListener { context.finish() }
        context.find<TextView>(R.id.tv_submit).setOnClickListener {
            // mapNotNull drops null paths and filter drops empty ones, so the placeholder never
            // reaches the upload; e.g. placeholder plus two photos gives two paths.
            resultPaths = ArrayList(selectedPhotoList.mapNotNull { it.path }.filter { it.isNotEmpty() })
            if (resultPaths.size == 0) {
                Toast.makeText(context, "请上传图片", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Cleared first so repeated clicks do not resend parts from an earlier attempt.
            parts.clear()
            for (s in resultPaths) {
                val file = File(s)
                // Compression runs on the clicking thread, one file at a time, before any network
                // call starts.
                val compressToFile = Compressor(context).compressToFile(file)
                val requestBody = RequestBody.create(MediaType.parse("image/jpg"), compressToFile)
                // Every file goes under the same form field name "muFiles", named after the
                // compressed file.
                parts.add(MultipartBody.Part.createFormData("muFiles", compressToFile.name, requestBody))
            }
            modelImpl.uploadFile(parts)
        }

        context.find<EditText>(R.id.et_reason).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The counter string is filled with 0 for empty or null text, otherwise with the
                // current length.
                context.find<TextView>(R.id.tv_num).text = if (TextUtils.isEmpty(s)) String.format(context.getString(R.string.sign_in_appeal_num), 0) else String.format(context.getString(R.string.sign_in_appeal_num), s?.length)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        fenceClient = GeoFenceClient(context.applicationContext)
        fenceClient?.setGeoFenceListener(this)
        fenceClient?.addGeoFence(DPoint(mSignInTf?.latitude?.toDouble() ?: 0.0, mSignInTf?.longitude?.toDouble()
                ?: 0.0), 200f, "10")

        // Only coarse location is requested; if it is denied the map is never set up and
        // currentLocation stays null, so the appeal later sends the text "null" for both
        // coordinates.
        rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION).subscribe {
            if (it) {
                initLocation()
            }
        }
    }

    /**
     * The submit click rebuilds resultPaths from selectedPhotoList each time, replacing anything
     * set here.
     */
    fun setResultPaths(resultPaths: ArrayList<String>) {
        this.resultPaths = resultPaths
    }

    /**
     * The map reference comes only from here, so fence circles drawn before this runs are not
     * added.
     */
    private fun initLocation() {
        val mapView = context.findViewById<MapView>(R.id.mapView)
        mAMap = mapView.map
        mAMap?.uiSettings?.isRotateGesturesEnabled = false
        locationClient = AMapLocationClient(context.application)
        locationOption = getDefaultOption()
        //设置定位参数
        locationClient?.setLocationOption(locationOption)
        // 设置定位监听
        locationClient?.setLocationListener(LocationListener())
        locationClient?.startLocation()
    }

    /**
     * Continuous updates every 2000 ms keep the listener firing until onDestroy stops the client;
     * setLocationProtocol is static and affects all location clients in the process.
     */
    private fun getDefaultOption(): AMapLocationClientOption {
        val mOption = AMapLocationClientOption()
        mOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy //设置定位模式
        mOption.isGpsFirst = false                                                      //设置是否gps优先
        mOption.httpTimeOut = 30000                                                     //设置网络请求超时时间
        mOption.interval = 2000                                                         //设置定位间隔
        mOption.isNeedAddress = true                                                    //设置是否返回逆地理地址信息
        mOption.isOnceLocation = false                                                  //设置是否单次定位
        mOption.isOnceLocationLatest = false                                            //设置是否等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP)   //设置网络请求的协议
        mOption.isSensorEnable = false                                                  //设置是否使用传感器
        mOption.isWifiScan = true                                                       //设置是否开启wifi扫描
        mOption.isLocationCacheEnable = true                                            //设置是否使用缓存定位
        mOption.geoLanguage = AMapLocationClientOption.GeoLanguage.DEFAULT              //设置逆地理信息的语言
        return mOption
    }

    inner class LocationListener : AMapLocationListener {
        override fun onLocationChanged(location: AMapLocation?) {
            location?.let {
                // Failed fixes are ignored, keeping the previous currentLocation and marker.
                if (it.errorCode == AMapLocation.LOCATION_SUCCESS) {
                    currentLocation = it
                    // The old marker is removed before a new one is added, so at most one position
                    // marker exists; the camera recentres at zoom 16 on each fix.
                    marker?.remove()
                    mAMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(it.latitude, it.longitude), 16f))
                    val options = MarkerOptions()
                    options.apply {
                        position(LatLng(it.latitude, it.longitude))
                        draggable(false)
                        icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.ic_location)))
                    }
                    marker = mAMap?.addMarker(options)
                }
            }
        }
    }

    /**
     * Fills pic1 to pic3 from the list by its size: e.g. two strings set pic1 and pic2 and leave
     * pic3 null; zero or more than three strings leave all three null.
     */
    fun uploadSuccess(it: List<String>) {
        val signAppealBody = SignAppealBody()
        signAppealBody.activityId = mSignInTf?.activityId
        signAppealBody.applyType = mSignInTf?.signStatus
        // With no successful fix yet, the safe call yields null and toString gives the text
        // "null".
        signAppealBody.latitude = currentLocation?.latitude.toString()
        signAppealBody.longitude = currentLocation?.longitude.toString()
        when (it.size) {
            1 -> {
                signAppealBody.pic1 = it[0]
                signAppealBody.pic2 = null
                signAppealBody.pic3 = null
            }
            2 -> {
                signAppealBody.pic1 = it[0]
                signAppealBody.pic2 = it[1]
                signAppealBody.pic3 = null
            }
            3 -> {
                signAppealBody.pic1 = it[0]
                signAppealBody.pic2 = it[1]
                signAppealBody.pic3 = it[2]
            }
            else -> {
                signAppealBody.pic1 = null
                signAppealBody.pic2 = null
                signAppealBody.pic3 = null
            }
        }
        // The reason is read from the view at this moment, trimmed, not captured at submit time.
        signAppealBody.reason = context.find<EditText>(R.id.et_reason).text.toString().trim()

        // Without a logged-in user both ids default to 0.
        signAppealBody.schoolId = UnirunApplication.instance().user?.schoolId ?: 0
        signAppealBody.studentId = UnirunApplication.instance().user?.studentId ?: 0
        modelImpl.signApply(signAppealBody)
    }

    /**
     * Opens SignInActivity and finishes this screen, so Back does not return to the submitted
     * appeal.
     */
    fun appealSuccess(it: Any?) {
        context.startActivity<SignInActivity>()
        context.finish()
    }

    /**
     * Must be called by the owning activity; it destroys the MapView, removes this client's
     * geofences and shuts down the location client.
     */
    override fun onDestroy() {
        val mapView = context.findViewById<MapView>(R.id.mapView)
        mapView.onDestroy()
        fenceClient?.removeGeoFence()
        locationClient?.onDestroy()
    }
}
