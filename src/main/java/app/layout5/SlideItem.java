/*
 * Describes one entry in a slide list: a name, a mode recording how the name was set, a state
 * code, ready and visible flags, an order index, a pace level and a hint. The setters that fill
 * the name from a source animation, a caption, a message or a play marker also set the mode.
 * setAnimation also derives the state and index from the animation's kind, type, effect id and
 * group.
 */
package app.layout5;

public class SlideItem implements app.tools.api.ISlideItem
{

	private int state;
	private String name;
	private int mode;
	private boolean ready;
	private boolean visible;
    private int index = -1;
    private int level = 0;    // 动画节奏 0-20
    private String hint; //动画提示

    private app.tools.data.IAnimation sourceItem;

	/**
	 * Leaves name and hint null and kind, state and mode at 0. The typed constructor sets empty
	 * strings instead.
	 */
	public SlideItem(){
		super();
	}

	public SlideItem(int type)
	{
		setState(0);
		setName("");
		setMode(0);
		setReady(false);
		setKind(type);
		setVisible(false);
		setIndex(-1);
		setLevel(0);
        setHint("");
	}

	    private int kind;

		@Override
		public int getKind() {
			return kind;
		}

		public void setKind(int kind) {
			this.kind = kind;
		}
	
	    public void setState(int value)
	    {
	        state = value;
	    }

	    public int getState()
	    {
	        return state;
	    }

		@Override
		public String getName()
		{
			return name;
		}

		@Override
		public void setName(String name)
		{
			this.name = name;
		}

	    public void setMode(int value)
	    {
	        mode = value;
	    }


		@Override
		public int getMode()
		{
			return mode;
		}


		@Override
		public void setReady(boolean ready)
		{
			this.ready = ready;
		}

		@Override
		public boolean isReady()
		{
			return ready;
		}

		@Override
		public void setVisible(boolean visible)
		{
			this.visible = visible;
		}

		@Override
		public boolean isVisible()
		{
			return visible;
		}

	    public void setIndex(int index) {
	        this.index = index;
	    }

	    public int getIndex() {
	        return index;
	    }

		@Override
		public void setLevel(int level){
			// Values outside 0..20 reset the level to 0 rather than clamping it, so setLevel(25)
			// gives 0, not 20.
			if(level>=0 && level <= 20)
				this.level = level;
			else
				this.level = 0;
		}

		@Override
		public int getLevel()
		{
			return level;
		}

		@Override
		public void setHint(String hint){
			this.hint = hint;
		}

		@Override
		public String getHint(){
			return hint;
		}


	    /**设置原数据*/
	    public void setSourceItem(app.tools.data.IAnimation value) {
	        // Sets the same mode 1 and state 11 as setPlayable, with the name copied from the
	        // source.
	        setMode(1);
	        setState(11);
	        setName(value.getName());
	        this.sourceItem = value;
	    }
	    /**获取原数据*/
		public app.tools.data.IAnimation getSourceItem(){
	        return this.sourceItem;
	    }

        @Override
        public String getDisplayName()
		{
			      // Display name, label and name all read and write the one name field.
			      return name;
		}

		@Override
		public String getLabel()
		{
			return name;
		}

	    public void setDisplayName(String value)
	    {
	    	name = value;
	    }


	    public void setLabel(String value)
	    {
	    	name = value;
	    }

	    @Override
	    public void setCaption(String value)
	    {
	        setMode(3);
	        name = value;
	    }

	    @Override
	    public void setMessage(String value)
	    {
	        setMode(2);
	        setName(value);
	    }

	    public void setPlayable(String value)
		{
	        setMode(1);
	        setState(11);
	        setName(value);
	    }

	    @Override
	    public void clear()
	    {
	        // Resets only mode and name, keeping state, index and the source item.
	        setMode(0);
	        setName("");
	    }

	    @Override
	    public void setAnimation(app.tools.data.IAnimation animation)
	    {
	        setMode(1);
	        // Only kind 1 with type 2 maps the effect id: id 4 becomes state 5, id 32 becomes
	        // state 6, and any other id is used as the state directly. In that last case the order
	        // is copied as index only when the group id is 0. Every other animation gets state 11.
	        if(animation.getKind()==1&&animation.getType()==2)
			{
	        		int anim = animation.getEffectId();
	        		if(anim==4)
	        			setState(5);
	        		else if(anim==32)
	            		setState(6);
	            	else {
	            		setState(anim);
		        		if(animation.getGroupId()==0)
		        			setIndex(animation.getOrder());
					}
	        }else{
	        		setState(11);
	        }
	        setName(animation.getName());
	        this.sourceItem = animation;
	    }

	    @Override
	    public void markPlay()
	    {
	        // Mode 4 marks the play entry.
	        setMode(4);
	        setName("播放");
	    }
}
