/*
 * Shows a paged, refreshable list of pets filtered by type, and opens a detail screen when a pet
 * is tapped. Every load goes through loadPetList, which runs on the main dispatcher and first
 * needs an app key stored in preferences. If no key is stored, fetchAccountInfo obtains one, and
 * its callback starts the load again. The fields page, pets and petType are shared by the refresh,
 * load-more and type-change handlers. Each of these handlers sets them before calling loadPetList.
 */
package app.adapter

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import com.galrivex.bbemmm.calendar.PetData
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.pets.app.main.page.PetDetailActivity
import com.xy.alarm.satisfying.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.ui.common.view.PrefsStore as SpUtils
import app.ui.common.view.isNetworkAvailable
import app.ui.common.view.ToastUtil
import app.base.BaseFragment
import app.ui.ext.loadInter
import app.net.api.ApiClient
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener as RefreshLoadMoreListener
import app.ui.common.view.StatusBarUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener

class PetListFragment : BaseFragment(), RefreshLoadMoreListener {
    override fun layoutId(): Int {
        return R.layout.fragment_pet_list
    }

    /**
     * One-based page number sent with the next request; loadPetList itself moves it forward after
     * a reload.
     */
    private var page=1
    private var pets: MutableList<PetData> = mutableListOf()
    private lateinit var adapter: PetAdapter
    private var loadJob: Job? = null
    /**
     * Sent to the server as the class filter; the radio group sets it to 0 for dogs and 1 for
     * cats, and 1 is the starting value.
     */
    private var petType = 1
    private val pageSize = 10

    override fun bindViews() {
        StatusBarUtils.applyTopMargin(requireActivity(), requireView().findViewById<LinearLayout>(R.id.ly_top_title))
        adapter = PetAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_pet_list)?.adapter = adapter
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(this)
        requireView().findViewById<RadioGroup>(R.id.rg_pet_type).setOnCheckedChangeListener(PetTypeChangeListener())
        adapter.setOnItemClickListener(PetItemClickListener())
    }

    override fun loadData() {
        loadPetList(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only the most recently launched load is held in loadJob, so only that one is cancelled
        // here.
        loadJob?.cancel()
    }

    override fun onViewDestroyed() {}

    /**
     * Stores the returned credentials in preferences; only jishuInfro restarts the list load,
     * because loadPetList needs the "appkey" value.
     */
    private fun fetchAccountInfo(){
       KeyInfro.getAcccount("YOUR_APP_ID",false,"YOUR_APP_SECRET",object : AccountCallBack{
           override fun baiduInfro(s: String?, s2: String?) {
             SpUtils.putString("baidu_ak",s)
               SpUtils.putString("baidu_sk",s2)
           }

           override fun callshowInfro(s: String?) {
              SpUtils.putString("callshow_ak",s)
           }

           override fun jishuInfro(s: String?) {
              SpUtils.putString("appkey",s)
               loadPetList(true)
           }

           override fun zijieInfro(s: String?, s2: String?) {
               SpUtils.putString("ak",s)
               SpUtils.putString("sk",s2)
           }

       })
    }

    fun loadPetList(aginLoad: Boolean) {
        if(!isNetworkAvailable()){
            ToastUtil.show("当前网络错误，请检查网络")
        }
        val appKey = SpUtils.getString("appkey")
        // A missing or empty key stops this call; the reload comes later from the account
        // callback.
        if (appKey.isNullOrEmpty()) {

            fetchAccountInfo()
            return
        }
        loadJob = CoroutineScope(Dispatchers.Main).launch {
            val response =
                try {
                    ApiClient(2).service.listPetsByClass(SpUtils.getString("appkey"),petType, page, pageSize)
                }catch (e : Exception){
                    return@launch
                }
            try {
                if(response.status==0&& response.result!=null) {
                    // A server page of 1 on a reload replaces the list; every other response is
                    // appended and then reduced by name.
                    if (response.result!!.page==1&&aginLoad) {
                        pets.clear()
                        pets = response.result!!.list as MutableList<PetData>
                        adapter.setData(pets)
                    } else {
                        pets.addAll(response.result!!.list)
                        // keep only the first pet of each name
                        val set = hashSetOf<String>()
                        val uniqueList = mutableListOf<PetData>()
                        for (value in pets) {
                            // HashSet.add returns false for a name already seen, so later
                            // duplicates are dropped and the first occurrence keeps its position.
                            if (set.add(value.name)) {
                                uniqueList.add(value)
                            }
                        }
                        pets=uniqueList
                        adapter.setData(pets)
                    }
                    // Load-more stays on while the pages shown do not yet cover the total: with
                    // total 25, page 2 gives 20, so it stays on, and page 3 gives 30, so it turns
                    // off.
                    if(page*10> response.result!!.total){
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
                    }else{
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(true)
                    }
                    // A reload moves on to the next page and fetches it once with aginLoad false,
                    // which appends it; that chained call does not chain again.
                    if(aginLoad) {
                        page=page+1
                        loadPetList(false)
                    }
                }
            }catch (e: Exception){

            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        requireActivity().loadInter {
            page = 1
            loadPetList(true)
            // The refresh indicator is closed as soon as the load is launched, not when the
            // response arrives.
            refreshLayout.finishRefresh()
        }
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        requireActivity().loadInter {
            // Calls loadPetList with aginLoad true, so one more page is chained after this one.
            page=page+1
            loadPetList(true)
            refreshLayout.finishLoadMore()
        }
    }
    inner class PetItemClickListener : OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            // Checks the position against the adapter's current data, since the list may have been
            // replaced after the click was dispatched.
            if (position < this@PetListFragment.adapter.data.size) {
                requireActivity().loadInter {
                    // The detail screen receives only the pet's name, under the key "petName".
                    startActivity(Intent(requireActivity(), PetDetailActivity::class.java).putExtra("petName", this@PetListFragment.adapter.data[position].name))
                }
            }
        }
    }

    inner class PetTypeChangeListener : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup, id: Int) {
            when (id) {
                R.id.rb_pet_dog -> requireActivity().loadInter {
                    // Switching type restarts from page 1, so the reload replaces the list instead
                    // of appending to it.
                    page = 1
                    petType = 0
                    loadPetList(true)
                }
                R.id.rb_pet_cat -> requireActivity().loadInter {
                    page = 1
                    petType = 1
                    loadPetList(true)
                }
            }
        }
    }
}
