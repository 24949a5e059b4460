/*
 * Adapts an IDataModel to a RecyclerView by pairing each view holder with an ItemRenderer that
 * inflates, binds and draws one item. The adapter reads the item at each position from the model,
 * picks a renderer class by the item's type index, and on every bind points the holder's renderer
 * at the new item and records it in an item-to-renderer map. It listens to the model so model
 * changes become notify calls, and passes the model's selection state to renderers through
 * SelectionModel. A fragment lifecycle listener added in the constructor closes the model when the
 * fragment is destroyed. Click listeners reach a holder's view only if they are set before that
 * holder is created.
 */
package com.renlatec.old.mypermissions.ui.recycler;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.mypermissions.core.exceptions.BadImplementationException;
import com.renlatec.common.mypermissions.core.interfaces.FragmentLifecycleListenerImpl;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.mypermissions.core.utils.Log;
import com.renlatec.common.mypermissions.core.utils.Logger;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.old.mypermissions.managers.storage.IDataModel;
import com.renlatec.old.mypermissions.managers.storage.IDataModelListener;
import com.renlatec.old.mypermissions.ui.BaseActivity;
import com.renlatec.old.mypermissions.ui.BaseFragment;
import com.renlatec.old.mypermissions.ui.BaseManager;
import com.renlatec.old.mypermissions.ui.MiniCy;
import com.renlatec.old.mypermissions.ui.MiniCyBuilder;

import java.util.HashMap;

public
class GenericRecylerAdapter<Item> extends RecyclerView.Adapter<GenericRecylerAdapter<Item>.FinalViewHolder> implements IDataModelListener,
        Logger,
        SelectionModel {
    private       IDataModel<Item>                               dataModel;
    /**
     * Maps each currently bound item to the renderer showing it; entries move on every bind, so
     * items that are equal under equals share one key and the last bind wins.
     */
    private       HashMap<Item, ItemRenderer<? extends Item>>    renderers         = new HashMap<>();
    private final BaseFragment                                   fragment;
    private       OnRecyclerItemClickListener                    itemClickedListener;
    private       OnRecyclerItemLongClickListener                itemLongClickedListener;
    /**
     * Log tag taken from the runtime class, so a subclass logs under its own name.
     */
    private       String                                         tag               = getClass().getSimpleName();
    /**
     * Renderer classes indexed by view type: getItemType returns an index into this array, so with
     * the default type 0 at least one class must be passed.
     */
    private final Class<? extends ItemRenderer<? extends Item>>[] rendererType;
    /**
     * Both timestamps are in milliseconds and are shared by all holders of this adapter, so the
     * 100 ms debounce spans items, not just one row.
     */
    long longClickTimestamp;
    long clickTimestamp;

    /**
     * Registers a lifecycle listener on the fragment right away, so the model set later is closed
     * when the fragment is destroyed.
     */
    @SafeVarargs
    public GenericRecylerAdapter(BaseFragment fragment, Class<? extends ItemRenderer<? extends Item>>... rendererType) {
        this.rendererType = rendererType;
        this.fragment = fragment;
        fragment.addListener(new LifecycleListener());
    }

    public void setItemClickedListener(OnRecyclerItemClickListener itemClickedListener) { this.itemClickedListener = itemClickedListener; }

    public void setItemLongClickedListener(OnRecyclerItemLongClickListener itemLongClickedListener) { this.itemLongClickedListener = itemLongClickedListener; }

    /**
     * Detaches from the previous model before attaching to the new one so the old model no longer
     * drives refreshes; the new model must not be null, because addListener is called on it
     * unguarded.
     */
    public void setDataModel(IDataModel<Item> dataModel) {
        if (this.dataModel != null) { this.dataModel.removeListener(this); }
        this.dataModel = dataModel;
        this.dataModel.addListener(this);
        notifyDataSetChanged();
    }

    /**
     * Base for one row's view: createView inflates layoutId, extractViews finds child views once,
     * and render draws the current item each time the adapter rebinds the holder.
     */
    public abstract static
    class ItemRenderer<ItemToRender> {
        public            ItemToRender  item;
        View rootView;
        protected         SelectionModel selectionModel;
        private           String        tag = getClass().getSimpleName();
        /**
         * Adapter position of the last bind, or -1 before the first; the selection helpers pass it
         * to the SelectionModel.
         */
        protected         int           myPosition = -1;
        /**
         * A value of -1 makes createView throw, so subclasses pass a real layout id.
         */
        final             int           layoutId;
        protected final   MiniCy        miniCy;

        protected ItemRenderer(int layoutId) {
            this.layoutId = layoutId;
            miniCy = MiniCyBuilder.getInstance();
        }

        /**
         * Throws until the adapter has set a SelectionModel, which onCreateViewHolder does before
         * the view is built.
         */
        protected final void toggleSelection() {
            if (selectionModel == null) {
                throw new BadImplementationException("In Order to use the selection feature you need to attach the ItemRenderer to a DataModel");
            }
            selectionModel.toggleSelection(myPosition);
        }

        protected final boolean isSelected() {
            if (selectionModel == null) {
                throw new BadImplementationException("In Order to use the selection feature you need to attach the ItemRenderer to a DataModel");
            }
            return selectionModel.isSelected(myPosition);
        }

        public void setSelectionModel(SelectionModel selectionModel) {
            this.selectionModel = selectionModel;
        }

        protected final Application getApplication() { return miniCy.getApplication(); }

        /**
         * Draws the item stored by the last bind, which the adapter writes into item just before
         * calling this.
         */
        public final void render() {render(item);}

        protected abstract
        void render(ItemToRender item);

        protected abstract
        void extractViews(View rootView);

        final
        void applyInitialAnimation() {
            applyAnimation(rootView);
        }

        /**
         * The order is needed: extractViews receives rootView, which only exists after createView
         * has inflated it.
         */
        public final
        void _createView(ViewGroup parent, LayoutInflater inflater) {
            createView(parent, inflater);
            extractViews(rootView);
        }

        public
        Handler getUI_Handler() { return MiniCyBuilder.getInstance().getUI_Handler(); }

        public
        ItemToRender getItem() { return item; }

        public
        void setItem(ItemToRender item) { this.item = item; }

        public
        void setPosition(int position) { this.myPosition = position; }

        public
        int getPosition() { return myPosition; }

        public final View getRootView() { return rootView; }

        /**
         * Valid only after the view is created, since rootView is null until then.
         */
        protected final Context getContext() {return rootView.getContext();}

        private
        void createView(ViewGroup parent, LayoutInflater inflater) {
            if (layoutId == - 1) { throw new BadImplementationException("need to specify a layoutId or override this method!!"); }
            // addToParent is passed as the attachToRoot flag of inflate; the default false leaves
            // attaching to the RecyclerView.
            rootView = inflater.inflate(layoutId, parent, addToParent());
            // Stores the renderer as the view's tag so code holding only the view can get back to
            // its renderer.
            rootView.setTag(this);
        }

        protected
        boolean addToParent() { return false; }

        protected
        boolean isSelectionMode() {return selectionModel.isSelectionMode();}

        protected final
        <Type extends BaseManager>
        Type getManager(Class<Type> managerClass) {return miniCy.getManager(managerClass);}

        protected final String getString(int id, Object... args) {return miniCy.getString(id, args);}

        protected final
        Spanned getStringAsHtml(int id, Object... args) {
            return miniCy.getStringAsHtml(id, args);
        }

        protected final Drawable getDrawable(int id) { return miniCy.getDrawable(id); }

        /**
         * Resolves colors through the application's resources rather than the view's context.
         */
        public final int getColor(int colorId) { return getResources().getColor(colorId);}

        public final Resources getResources() { return getApplication().getResources();}

        protected
        void applyAnimation(View rootView) {}

        protected final
        <T>
        void dispatchEvent(Class<T> type , Processor<T> event) {
            // Guards the cast below, which needs a root view whose context is a BaseActivity.
            if (rootView == null) {
                throw new BadImplementationException("Cannot dispatch event before creating root view!!");
            }
            ((BaseActivity) rootView.getContext()).dispatchEvent(type, event);
        }

        protected final boolean isDebug() {return miniCy.isDebug();}

        public final
        void sendEvent(String category, String action, String label, long value) {
            miniCy.sendEvent( category, action, label, value );
        }

        public final
        void sendException(String s, Throwable e, boolean isFatal) {miniCy.sendException(s, e, isFatal);}

        public final
        void sendView(String view) {miniCy.sendView(view);}

        /**
         * Loads the animation resource, overrides its duration with the given milliseconds and
         * starts it on the view at once.
         */
        protected final
        void setAnimationToView(View animatedContainer, int anim_res, int duration, Animation.AnimationListener animationListener) {
            Animation animation = AnimationUtils.loadAnimation(animatedContainer.getContext(), anim_res);
            animation.setDuration(duration);
            animation.setAnimationListener(animationListener);
            animatedContainer.startAnimation(animation);
        }

        public final void logVerbose(String message) { Log.v( tag, message ); }

        public final void logDebug(String message) { Log.d( tag, message ); }

        public final void logInfo(String message) { Log.i( tag, message ); }

        public final void logWarning(String message) { Log.w( tag, message ); }

        public final void logError(String message) { Log.e( tag, message ); }

        public final void logError(String message, Throwable e) { Log.e( tag, message, e ); }

        public final void logWarning(String message, Throwable e) { Log.w( tag, message, e ); }

        /**
         * The message is a String.format pattern, so a literal percent sign in it must be written
         * as %%.
         */
        public final void logVerbose(String message, Object... args) { Log.v( tag, String.format( message, args ) ); }

        public final void logDebug(String message, Object... args) { Log.d( tag, String.format( message, args ) ); }

        public final void logInfo(String message, Object... args) { Log.i( tag, String.format( message, args ) ); }

        public final void logWarning(String message, Object... args) { Log.w( tag, String.format( message, args ) ); }

        public final void logError(String message, Object... args) { Log.e( tag, String.format( message, args ) ); }

        public final void logError(Throwable e) { Log.e( tag, e ); }
    }




    /**
     * Looks up the item at that position in the model, then the renderer last bound to it; returns
     * null if no holder currently shows that item.
     */
    public final
    ItemRenderer<? extends Item> getRenderer(int myPosition) { return getRenderer( dataModel.getItemByIndex( myPosition ) ); }

    public final
    ItemRenderer<? extends Item> getRenderer(Item item) { return renderers.get( item ); }

    @Override
    @NonNull
    public
    FinalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemRenderer<? extends Item> itemRenderer = createRendererByType( viewType );
        // Selection must be wired before setupRenderer and view creation so that hooks run during
        // setup can already use it.
        itemRenderer.setSelectionModel(this);
        setupRenderer( itemRenderer );
        itemRenderer._createView( parent, LayoutInflater.from( parent.getContext() ) );
        return new FinalViewHolder( itemRenderer );
    }

    /**
     * Final so every subclass picks the type through getItemType, whose result also indexes
     * rendererType.
     */
    @Override
    public final
    int getItemViewType(int position) { return getItemType( dataModel.getItemByIndex( position ) ); }

    protected int getItemType(Item item) {return 0;}

    /**
     * Hook run on each new renderer before its view is inflated.
     */
    protected
    void setupRenderer(ItemRenderer<? extends Item> renderer) {}

    /**
     * Builds a renderer from the class at index type; for example with classes {A, B} and
     * getItemType returning 1, a B renderer is created.
     */
    protected
    ItemRenderer<? extends Item> createRendererByType(int type) {return Tools.createNewInstance( rendererType[type] );}

    /**
     * A recycled holder still carries its previous item, so that item's map entry is dropped
     * before the new one is stored; on the first bind the item is null and removing the null key
     * does nothing.
     */
    @Override
    public
    void onBindViewHolder(@NonNull FinalViewHolder holder, int myPosition) {
        renderers.remove( holder.renderer.item );
        ((ItemRenderer<Item>) holder.renderer).item = dataModel.getItemByIndex( myPosition );
        renderers.put( holder.renderer.item, holder.renderer );
        // Updating the position before render lets the renderer's selection calls see the row it
        // now shows.
        holder.renderer.myPosition = myPosition;
        holder.render();
    }

    /**
     * Reports zero rows while no model is set, so the RecyclerView asks for no items before
     * setDataModel.
     */
    @Override
    public
    int getItemCount() { return dataModel == null ? 0 : dataModel.getCount(); }

    @Override
    public
    void onDataChanged() { notifyDataSetChanged(); }

    @Override
    public
    void onItemStateChanged(int myPosition) { notifyItemChanged(myPosition); }

    /**
     * Holds one renderer for its whole life; binding changes only the renderer's item and
     * position.
     */
    public final class FinalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ItemRenderer<? extends Item> renderer;

        public
        FinalViewHolder(ItemRenderer<? extends Item> renderer) {
            super(renderer.getRootView());
            this.renderer = renderer;
            // Listeners are attached only if set on the adapter at this moment, so holders created
            // earlier do not get listeners set later.
            setListeners();
        }

        final Item getItem() {return renderer.item;}

        public final
        void render() { renderer.render(); }

        @Override
        public
        void onClick(View v) {
            // Ignores a click within 100 ms of the previous accepted click; for example clicks at
            // 1000 and 1050 ms send only the first.
            if (System.currentTimeMillis() - longClickTimestamp < 100) { return; }
            longClickTimestamp = System.currentTimeMillis();
            // Rebinds from the model at the last bound position so the renderer's item is current
            // before the listener reads that position.
            onBindViewHolder( this, renderer.myPosition );
            itemClickedListener.onItemClicked( GenericRecylerAdapter.this, v, renderer.myPosition );
        }

        @Override
        public
        boolean onLongClick(View v) {
            // Returning false here reports the long click as not consumed when it falls inside the
            // 100 ms debounce window.
            if (System.currentTimeMillis() - clickTimestamp < 100) { return false; }
            clickTimestamp = System.currentTimeMillis();


            onBindViewHolder( this, renderer.myPosition );

            return itemLongClickedListener.onItemLongClicked( GenericRecylerAdapter.this, v, renderer.myPosition );
        }

        public
        void setListeners() {
            if (itemClickedListener != null) { renderer.getRootView().setOnClickListener( this ); }
            if (itemLongClickedListener != null) { renderer.getRootView().setOnLongClickListener( this ); }
        }
    }

    @Override
    public final
    void logVerbose(String message) { Log.v( tag, message ); }

    @Override
    public final
    void logDebug(String message) { Log.d( tag, message ); }

    @Override
    public final
    void logInfo(String message) { Log.i( tag, message ); }

    @Override
    public final
    void logWarning(String message) { Log.w( tag, message ); }

    @Override
    public final
    void logError(String message) { Log.e( tag, message ); }

    @Override
    public final
    void logError(String message, Throwable e) { Log.e( tag, message, e ); }

    @Override
    public final
    void logWarning(String message, Throwable e) { Log.w( tag, message, e ); }

    @Override
    public final
    void logVerbose(String message, Object... args) { Log.v( tag, String.format( message, args ) ); }

    @Override
    public final
    void logDebug(String message, Object... args) { Log.d( tag, String.format( message, args ) ); }

    @Override
    public final
    void logInfo(String message, Object... args) { Log.i( tag, String.format( message, args ) ); }

    @Override
    public final
    void logWarning(String message, Object... args) { Log.w( tag, String.format( message, args ) ); }

    @Override
    public final
    void logError(String message, Object... args) { Log.e( tag, String.format( message, args ) ); }

    @Override
    public final
    void logError(Throwable e) { Log.e( tag, e ); }

    /**
     * The three selection methods pass the position straight to the model, so a model must be set
     * before a renderer uses selection.
     */
    @Override
    public
    void toggleSelection(int myPosition) {
        dataModel.toggleSelection(myPosition);
    }

    @Override
    public
    boolean isSelected(int myPosition) {
        return dataModel.isSelected(myPosition);
    }

    @Override
    public
    boolean isSelectionMode() {
        return dataModel.isSelectionMode();
    }

    /**
     * Only onDestroy adds behaviour: it unregisters itself from the fragment and closes the model,
     * if one was set.
     */
    private
    class LifecycleListener extends FragmentLifecycleListenerImpl {
        @Override
        public
        void onViewDestroyed() {
            super.onViewDestroyed();
        }

        @Override
        public
        void onViewCreated() {
            super.onViewCreated();
        }

        @Override
        public
        void onDestroy() {
            super.onDestroy();
            fragment.removeListener(this);
            if (dataModel != null) {
                dataModel.close();
            }
        }
    }

    public
    interface OnRecyclerItemClickListener { void onItemClicked(RecyclerView.Adapter<?> adapter, View v, int position); }

    public
    interface OnRecyclerItemLongClickListener {boolean onItemLongClicked(RecyclerView.Adapter<?> adapter, View v, int position);}
}
