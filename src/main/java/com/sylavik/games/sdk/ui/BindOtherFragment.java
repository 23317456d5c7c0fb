/*
 * Shows the account-binding screen: a list of login channels the player can link, each marked as
 * already linked or not. onViewCreated wires a RecyclerView to a UserBindAdapter, and
 * loadBindItems builds the rows from the closed-channel list and the current LoginResult. A tapped
 * row hands its numeric type to the ActionListener given through setListener. The listener is read
 * at tap time, so it may be set after the view is built; with no listener a tap does nothing.
 */
package com.sylavik.games.sdk.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sylavik.games.sdk.R;
import com.sylavik.games.sdk.adapter.BaseAdapter;
import com.sylavik.games.sdk.adapter.UserBindAdapter;
import com.sylavik.games.sdk.api.ApiUrls;
import com.sylavik.games.sdk.bean.BindItem;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.callback.ActionListener;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.util.CheckUtils;

import java.util.ArrayList;
import java.util.List;

public class BindOtherFragment extends Fragment{
    /**
     * Created in onViewCreated and filled by loadBindItems, so loadBindItems must only be called
     * after onViewCreated has run.
     */
    private UserBindAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView;
        contentView = inflater.inflate(R.layout.ujoy_fragment_user_manager_bindother,container,false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView smallTitle = view.findViewById(R.id.ujoy_small_title);
        smallTitle.setText(R.string.ujoy_string_usermanger_bind);
        RecyclerView recyclerView = view.findViewById(R.id.ujoy_manager_bind_list);
        adapter = new UserBindAdapter();
        adapter.setClickListener(new BaseAdapter.ItemClickListener() {
            @Override
            public void onItemClick(Object data) {
                // Rows of any other class are ignored; for BindItem rows the type passed on is one
                // of 3, 2, 7 or 5, as set in loadBindItems.
                if(data instanceof BindItem){
                     int type = ((BindItem) data).type;
                     if(listener != null){
                         listener.onAction(type);
                     }
                }
            }
        });
        // Layout manager and adapter are attached only while an activity is present, yet
        // loadBindItems below still fills the adapter either way.
        if(getActivity() != null){
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
        }
        loadBindItems();
    }
    private ActionListener listener;

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Load the types of binding players
     * */
    public void loadBindItems(){
        List<BindItem> items = new ArrayList<>(3);
        BindItem item;
        // All three channels are checked against the same closed-channel list; a closed channel
        // gets no row at all.
        boolean isGoogleForbidden = CheckUtils.isChannelDisabled(ApiUrls.getCloseLoginChannels(),"google");
        boolean isTwitterForbidden = CheckUtils.isChannelDisabled(ApiUrls.getCloseLoginChannels(),"twitter");
        boolean isUjoyForbidden = CheckUtils.isChannelDisabled(ApiUrls.getCloseLoginChannels(),"ujoy");
        boolean bindTwitter =false,bindGoogle=false,bindUjoy=false,bindBindCode=false;
        // Linking is judged by a non-empty field: twitter id, google id, email for the ujoy row,
        // and bind code. With no login result, every row shows as unlinked.
        LoginResult result = LoginManager.getInstance().getLoginResult();
        if(result != null){
            if(!TextUtils.isEmpty(result.getTwitterId())){
                bindTwitter = true;
            }
            if(!TextUtils.isEmpty(result.getGoogleId())){
                bindGoogle = true;
            }
            if(!TextUtils.isEmpty(result.getEmail())){
                bindUjoy = true;
            }
            if(!TextUtils.isEmpty(result.getBindCode())){
                bindBindCode = true;
            }
         }
         // Rows go in the order twitter (type 3), google (2), ujoy (7), bind code (5). For
         // example, with google closed and only a twitter id set, the list is twitter checked,
         // then ujoy and bind code unchecked.
         if(!isTwitterForbidden){
            item = createItem(R.string.ujoy_string_bind_twitter,R.drawable.ujoy_small_logo_twitter,
                    3,bindTwitter);
            items.add(item);
         }
         if(!isGoogleForbidden){
            item = createItem(R.string.ujoy_string_bind_google,R.drawable.ujoy_small_logo_google,
                    2,bindGoogle);
            items.add(item);
         }
         if(!isUjoyForbidden){
             item = createItem(R.string.ujoy_string_bind_ujoy,R.drawable.ujoy_small_logo_ujoy,
                     7,bindUjoy);
             items.add(item);
         }
         // The bind code row has no closed-channel check and is always added.
         item = createItem(R.string.ujoy_string_bind_bindcode,R.drawable.ujoy_small_logo_bindcode,
                 5,bindBindCode);
         items.add(item);
         adapter.setItems(items);
    }
    /**
     * Packs string and drawable resource ids, the action type and the linked flag into one row;
     * isBind becomes the row's checked state.
     */
    private BindItem createItem(int title,int icon,int type,boolean isBind){
        BindItem item = new BindItem();
        item.titleRes = title;
        item.checked = isBind;
        item.type = type;
        item.iconRes = icon;
        return  item;
    }
}
