package unnamed;

import com.nokia.mid.ui.DirectGraphics;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Fighter state is driven by tables from resource "/z" plus resourceId; frames index the tables
 * and actions run a span of steps.
 */
public class Fighter
{
    public int direction;
    public int x;
    public int altitude;
    public int frame;
    public int action;
    public int animTick;

    //Положение игрока
    private Fighter opponent;
    private boolean isLeftSide;
    private boolean attacking;
    public boolean blocking;
    public BattleScene scene;

    //Графика
    public int resourceId;

    //Число побед
    public int status;

    private int frameCount;
    private int actionCount;
    private int stepCount;
    private int comboCount;

    // Массивы с данными о кадрах.
    private byte[] offsetX;
    private byte[] offsetY;
    private byte[] hitLeft;
    private byte[] drawOffsetY;
    private byte[] hitWidth;
    private byte[] hitHeight;
    private byte[] hitRight;
    private byte[] damage;

    //Массивы с данными для действий
    private byte[] frameCounts;
    private byte[] actionStart;
    private byte[] nextAction;

    //Массивы шагов
    private byte[] frameTable;
    private byte[] moveX;
    private byte[] moveY;

    private int[] comboKeys;
    private byte[] comboActions;
    private byte[] comboFrame;
    private byte[] comboTargets;

    //Конструктор, привязка к сцене
    public Fighter(BattleScene scene, boolean isLeftSide)
    {
        this.scene = scene;
        this.isLeftSide = isLeftSide;
        direction = 1;
    }

    //Противник
    public void setOpponent(Fighter opponent)
    {
        this.opponent = opponent;
    }

    //Загрузить новые данные
    public void loadResource(int resourceId)
    {
        // All tables are dropped first, so if the read fails, later use of a table throws.
        this.resourceId = resourceId;

        //удаление всех данных (обнулить значения)
        offsetX = null;
        offsetY = null;
        hitLeft = null;
        drawOffsetY = null;
        hitWidth = null;
        hitHeight = null;
        hitRight = null;
        damage = null;
        frameCounts = null;
        actionStart = null;
        nextAction = null;
        frameTable = null;
        moveX = null;
        moveY = null;
        comboKeys = null;
        comboActions = null;
        comboFrame = null;
        comboTargets = null;

        DataInputStream in = null;
        try {
            //поиск файла и открытие потока
            in = new DataInputStream(("").getClass().
                    getResourceAsStream("/z"+resourceId));

            //чтение размеров каждой карты
            frameCount = in.readUnsignedByte();
            actionCount = in.readUnsignedByte();
            stepCount = in.readUnsignedByte();
            comboCount = in.readUnsignedByte();

            //1) массивы с хитбоксами для кадров,
            //размер массивов в соответствии с картами, считанными ранее
            offsetX = new byte[frameCount];
            offsetY = new byte[frameCount];
            hitLeft = new byte[frameCount];
            drawOffsetY = new byte[frameCount];
            hitWidth = new byte[frameCount];
            hitHeight = new byte[frameCount];
            hitRight = new byte[frameCount];
            damage = new byte[frameCount];

            //2) Данные для действий
            frameCounts = new byte[actionCount];
            actionStart = new byte[actionCount];
            nextAction = new byte[actionCount];

            //размеры массивов хранения шага
            frameTable = new byte[stepCount];
            moveX = new byte[stepCount];
            moveY = new byte[stepCount];

            comboKeys = new int[comboCount];
            comboActions = new byte[comboCount];
            comboFrame = new byte[comboCount];
            comboTargets = new byte[comboCount];

            //3) Загрузка данных кадров
            in.readFully(offsetX);
            in.readFully(offsetY);
            in.readFully(hitLeft);
            in.readFully(drawOffsetY);
            in.readFully(hitWidth);
            in.readFully(hitHeight);
            in.readFully(hitRight);
            in.readFully(damage);

            //4) загрузка данных для действий
            for (int i = 0; i < actionCount; i++)
            {
                frameCounts[i]= in.readByte();
                actionStart[i]= in.readByte();
                nextAction[i]= in.readByte();
            }//конец цикла загрузки действий

            //5) Загрузка данных шагов
            in.readFully(frameTable);
            in.readFully(moveX);
            in.readFully(moveY);

            //6) загрузка комбо-приёмов
            for (int i = 0; i < comboCount; i++)
            {
                comboKeys[i] = in.readInt();
                // The stored int is read again as hexadecimal digits, so a decimal value 123
                // becomes 0x123, the nibble form matchSequence compares.
                comboKeys[i] =
                        Integer.parseInt(
                                Integer.toString(comboKeys[i]),
                                16);
                comboActions[i] = in.readByte();
                comboFrame[i] = in.readByte();
                comboTargets[i] = in.readByte();
            }//конец цикла загрузки комбо

        } catch (Exception e) {}

        //закрытие потока
        GameScreen.closeStream(in);
    }

    //Загрузить кадр.
    public void loadFrame(int index)
    {
        // One byte is taken per resourceId; resourceId times 8 is the shift. This value is the
        // first frame of that fighter's images.
        int firstFrame = (723324928 >> (resourceId << 3)) & 0xff;
        scene.engine.loadFrame(firstFrame + index);
    }

    //Получение координат по оси X и Y
    public int getX()
    {
        return x + offsetX[frame];
    }

    public int getY()
    {
        // Screen y counts up from the ground line at 115; altitude raises the fighter and the
        // frame height moves the top edge up.
        return 115 - altitude + offsetY[frame] - getFrameHeight();
    }
    //=== Отрисовка ===

    //Отрисовать блок.
    public void paintBlock(Graphics graphics)
    {
        if (attacking)
        {
            int x = opponent.getHitRight();
            // The opponent's coordinates are mirrored across the 128-pixel screen for the
            // left-side fighter.
            if (isLeftSide) x = 128 - x;

            int y = getY();
            int height = drawOffsetY[frame] + y;

            graphics.drawImage(scene.overlayImage, x, height, Graphics.TOP | Graphics.HCENTER);
        }
    }

    //Нарисовать фрейм на Graphics.
    public void paint(Graphics graphics)
    {
        //загрузить следующий фрейм (в объект Image)
        loadFrame(frame);
        int x = getX();
        int y = getY();
        if (direction > 0)
        {
            //боец смотрит в исходную сторону
            graphics.drawImage(scene.engine.frameImage, x, y, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            //зеркальное отражение
            scene.engine.directGraphics.drawImage(
                    scene.engine.frameImage, 128 - x, y, Graphics.TOP | Graphics.RIGHT, DirectGraphics.FLIP_HORIZONTAL);
        }
    }

    //=== Действия ===

    public int getFrame()
    {
        return actionStart[action] + animTick;
    }

    public void advanceFrame()
    {
        //Шаг
        int i = actionStart[action] + animTick;
        //Смещение по оси X и Y
        x += moveX[i];
        altitude += moveY[i];

        //Переход к следующему кадру или действию
        animTick++;
        // When an action's frames are used up, the fighter moves on to the action's next action.
        if (animTick >= frameCounts[action])
            setAction(nextAction[action], 0);
        else
            setAction(action, animTick);
    }

    public void setAction(int action, int animTick)
    {
        //проверка наличия здоровья
        if (action == 0x0)
        {
            altitude = 0x0;
            if (scene.gaugeValues[resourceId] <= 0)
            {
                opponent.status++;
                setAction(5, 0);
                return;
            }//если здоровье упало до 0, использовать эффект смерти
        }//обнулить высоту прыжка, если в требуемом действии

        this.action = action;
        if (animTick >= 0)
        {
            this.animTick = animTick;
            // A negative animTick keeps the current tick; otherwise it wraps within the action's
            // frame count.
            this.animTick %= frameCounts[action];
        }

        byte frameStart = actionStart[this.action];
        frame = frameTable[frameStart + this.animTick];

        //действие 12: смена персонажа
        if (this.action == 0xc)
            scene.switchCharacter(this);
    }

    public int getFrameHeight()
    {
        //получить высоту кадра
        int offset = (723324928 >> (resourceId << 3)) & 0xff;
        return scene.engine.getFrameHeight(offset + frame);
    }

    public void clampPosition()
    {
        //границы арены
        if ((x < -10) && (action != 0xb))
            x = -10;
        if (x > 128)
            x = 128;

        //приземление
        if (altitude <= 0)
        {
            altitude = 0x0;
            switch (action)
            {
                //анимировать действие прыжка
                case 0x4:
                    // Landing from a jump while facing -1 shifts x back 16 pixels; facing 1 shifts
                    // nothing.
                    x -= (1 - direction) << 3;
                    setAction(0x0, 0x0);
                    break;

                case 0xa:
                    setAction(0x0, 0x0);
                    break;

                default:
                    break;

            }//switcher
        }//если высота равна или меньше 0, она обнуляется

        //в воздухе
        if (altitude > 0)
        {
            int frame = getFrame();

            // A fighter off the ground in a step without motion is put into a falling action so it
            // comes down.
            if ((moveY[frame] == 0) &&
                    (moveX[frame] == 0))
            {
                switch (action)
                {
                    case 0x0:
                        setAction(0xa, 0x0);
                        break;
                    case 0x1:
                    case 0x2:
                    case 0x3:
                    case 0x5:
                        setAction(0x4, 0x0);
                        break;

                    default:
                        break;
                }
            }//количество перемещений по обеим осям равно нулю
        }//прыжки

        //не дать бойцам пройти друг сквозь друга
        if (isLeftSide)
        {
            // Only the left-side fighter does this, so the push runs once per tick. Both x values
            // decrease by half the overlap, as they are measured from opposite edges.
            int opponentBorder = 128 - opponent.getHitRight();
            int border = getHitRight();
            if (border > opponentBorder)
            {
                //раздвинуть бойцов поровну
                int offset = border - opponentBorder;
                x -= offset >> 1;
                opponent.x -= offset >> 1;
            }
        }





    }

    public void checkCombo()
    {
        for (int i = 0; i < comboCount; i++)
        {
            //Проверить комбо
            if (action == comboActions[i])
            {
                // A negative comboFrame matches any tick of the action.
                if ((comboFrame[i] < 0) ||
                        (comboFrame[i] == animTick))
                {
                    if (GameCanvas.matchSequence(comboKeys[i]))
                    {
                        // The key buffer is cleared after a combo fires so the same keys do not
                        // trigger again.
                        setAction(comboTargets[i], 0x0);

                        GameCanvas.clearKeySequence();

                        return;
                    }
                }
            }
        }
    }

    public void takeDamage(int damage)
    {
        //вибрация
        if (resourceId == 1)
            GameCanvas.vibrate(50,100);
        scene.gaugeValues[resourceId]
                -= 3 + (damage << 1);
        //проверка здоровья
        if (scene.gaugeValues[resourceId] <= 0)
        {
            scene.gaugeValues[resourceId] = 0x0;
            // Character 0 losing ends the fight; other characters each remove their bit from
            // characterMask and only the last ends it.
            if (resourceId == 0)
            {
                scene.enterEnding();
            }
            else
            {
                if (scene.characterMask <= 0) return;

                scene.characterMask -= 1 << resourceId;
                if (scene.characterMask != 0)
                {
                    setAction(0xb, 0x0);
                    return;
                }
                scene.enterEnding();
            }
        }


        GameCanvas.clearKeySequence();

        //анимация действия
        int action = 0x1 + damage - 1;
        // A weaker hit does not replace a stronger hit reaction in actions 1 to 3; an equal one
        // restarts at half progress.
        if ((this.action <= 0x3) &&
                (this.action > action))
        {
            return;
        }
        //если новое действие не выше предыдущего

        if ((this.action <= 0x3) && (this.action == action))
        {
            setAction(action, animTick >> 1);
        }
        else
        {
            setAction(action,0);
        }
    }

    //Атакующего и попадание в противника.
    public void tryAttack()
    {
        attacking = false;

        if (opponent == null) return;

        byte damage = this.damage[frame];
        if (damage <= 0) return;

        // A frame with hitRight 0 cannot be hit.
        if (opponent.hitRight[opponent.frame] == 0) return;

        switch (opponent.action)
        {
            case 0x5:
            case 0x6:
            case 0xb:
                return;
            default:
                break;
        }//неуязвимые состояния противника

        int opponentRange = 128 - opponent.getHitRight();
        int opponentHeight = opponent.getY();
        int opponentFrameHeight = opponent.getFrameHeight();

        int height = getY();
        int x = getHitLeft();
        int y = drawOffsetY[frame] + height;
        byte handX = hitWidth[frame];
        byte handY = hitHeight[frame];

        // The opponent's right edge is mirrored into this fighter's coordinates before the range
        // test.
        if (opponentRange > x + handX) return;
        //за пределами диапазона
        if (opponentHeight > y + handY) return;
        //вне вертикального диапазона
        if (opponentHeight + opponentFrameHeight < y) return;
        //противник выше удара

        // Блокирование активизируется, если атакуемый симулировал блок.
        if (isLeftSide)
        {
            opponent.blocking = false;

            switch (opponent.action)
            {
                case 0x0:
                case 0x1:
                    // Side opponents in actions 0 or 1 block at random, when randomInt gives a
                    // value over 2.
                    int move = GameScreen.randomInt(0, 4);
                    opponent.blocking = move > 2;
            }
        }

        if (opponent.blocking)
        {
            // A blocked hit pushes the attacker back 20 pixels.
            this.x -= 20;
            opponent.setAction(0x6, 0x0);
            return;
        }

        //нанести удар
        attacking = true;
        opponent.takeDamage(damage);
    }

    public int getHitLeft()
    {
        return getX() + hitLeft[frame];
    }

    public int getHitRight()
    {
        return getX() + hitRight[frame];
    }

    //Случайно активированное действие
    public void tryRandomAction()
    {
        // Extra values beyond comboCount select no combo and only drift x by -1 to +2.
        int action = GameScreen.randomInt(0, comboCount + 6);

        if (action < comboCount)
            if (this.action == comboActions[action])
                if ((comboFrame[action] < 0) ||
                        (comboFrame[action] == animTick))
                {
                    setAction(comboTargets[action], 0);
                    return;
                }
        if (this.action == 0)
        {
            x += (action & 3) - 1;
        }
    }

    //смена сторон бойца (лицом к лицу)
    public void flip()
    {
        // Opponent takes this fighter's old direction, then this one turns the other way.
        opponent.direction = direction;
        direction = -direction;
    }//flip each fighter around

    //сброс действий в начальное положение
    public void reset()
    {
        x = 0;
        altitude = 0;
        direction = isLeftSide ? 1 : -1;
        // Resetting to action 0 also applies the empty-gauge check.
        setAction(0, 0);
    }
}
