/*
 * Hosts the main chat screen: a toolbar with a create-group button, above a tabbed pager of
 * contact, group and optional support lists. onCreate sets up the toolbar first, because
 * pagerSetup passes the action bar to the tab layout. It then builds two pages, or three when the
 * supportchat preference is non-empty. EventBus events either rebuild the pager with a new page
 * count or report the selected page. The static viewPagerPageNo, read in onPrepareOptionsMenu,
 * decides whether the create-group button shows.
 */
package com.solnebex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.solnebex.animation.SlidingTabLayout;
import com.solnebex.connections.ChatConnection;
import com.solnebex.fragments.Chatlist;
import com.solnebex.fragments.Groupchats;
import com.solnebex.fragments.SupportChat;
import com.solnebex.structure.Customtab;
import com.solnebex.structure.PageSelection;

import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.packet.Presence;

public class MainActivity extends AppCompatActivity {

    ActionBar actionbar;
    Toolbar toolbar;
    SlidingTabLayout tabLayout;
    ViewPager viewPager;
    ImageView mCreateGroup;
    /**
     * Static, so it is shared across instances and outlives a recreated activity; the value 1
     * means the Groups page.
     */
    public static int viewPagerPageNo = 0;
    ChatConnection chatConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        SharedPreferences sharedpreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedpreferences.edit();
        // Lifecycle marker in the shared preferences: present here, stopped in onStop, and cleared
        // in onDestroy.
        edit.putString("mainactivity", "present");
        edit.commit();
        actionbarSetup();
        if (sharedpreferences.getString("supportchat", "").equalsIgnoreCase("")) {
            pagerSetup(2);
        } else {
            pagerSetup(3);
        }
    }

    public ActionBar getactionbar() {
        return actionbar;
    }

    public void actionbarSetup() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionbar = getSupportActionBar();
        actionbar.setElevation(0);
        actionbar.setTitle("Kapchat");
        actionbar.setDisplayHomeAsUpEnabled(false);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // The custom top bar replaces the standard title, which the display options hide; its
        // create-group image opens AddGroupActivity.
        View topbarView = LayoutInflater.from(this).inflate(R.layout.topbar_lay, null);
        mCreateGroup = (ImageView) topbarView.findViewById(R.id.create_group);
        actionbar.setCustomView(topbarView);
        actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00AFBC")));
        mCreateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AddGroupActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds a fresh adapter on every call, so a Customtab event can switch between two and three
     * tabs at runtime.
     */
    public void pagerSetup(int pagecount) {
        tabLayout = (SlidingTabLayout) findViewById(R.id.tab);
        viewPager = (ViewPager) findViewById(R.id.pager);
        Pageradapter pageradapter = new Pageradapter(getSupportFragmentManager(), pagecount);
        viewPager.setAdapter(pageradapter);
        tabLayout.setViewPager(viewPager, actionbar);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        // the create-group button follows the page the new adapter shows
        viewPagerPageNo = viewPager.getCurrentItem();
        // Requests a menu refresh, so onPrepareOptionsMenu applies the new page number to the
        // button.
        invalidateOptionsMenu();
    }

    /**
     * Page changes posted by other components arrive here on the main thread and update the
     * button's visibility.
     */
    public void onEventMainThread(PageSelection update) {
        viewPagerPageNo = update.pageNo;
        invalidateOptionsMenu();
    }

    /**
     * Rebuilds the whole pager with the page count that the event carries.
     */
    public void onEventMainThread(Customtab update) {
        Log.d("connection", "setting tab with " + update.customtab);
        pagerSetup(update.customtab);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // the create-group button is only shown on the groups page
        if (viewPagerPageNo == 1) {
            mCreateGroup.setVisibility(View.VISIBLE);
        } else {
            mCreateGroup.setVisibility(View.GONE);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences sharedpreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedpreferences.edit();
        edit.putString("mainactivity", "stopped");
        edit.commit();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        SharedPreferences sharedpreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedpreferences.edit();
        edit.putString("mainactivity", "");
        edit.commit();
        Presence presence = new Presence(Presence.Type.unavailable);
        Log.d("teste", "Mainactivity is destroyed");
        super.onDestroy();
    }

    /**
     * Any position above 1 yields SupportChat, so the third page exists only when pageCount is 3.
     * Each getItem call creates a new fragment, which the state adapter requests when a page is
     * first shown or recreated.
     */
    public class Pageradapter extends FragmentStatePagerAdapter {
        /**
         * Always replaced by the constructor argument.
         */
        int pageCount = 2;

        public Pageradapter(FragmentManager fm, int pagecount) {
            super(fm);
            this.pageCount = pagecount;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? new Chatlist() : position == 1 ? new Groupchats() : new SupportChat();
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Contacts" : position == 1 ? "Groups" : "Support";
        }
    }

}
